/*
 * Lets a caller inject one target object of type E.
 */
package com.prinetia.horn.bean;

public interface ProxyTargetAware<E> {

	public void setTarget(E target);
	
}
