/*
 * Lets a caller inject target objects keyed by string names.
 */
package com.prinetia.horn.bean;

import java.util.Map;

public interface ProxyTargetsAware<E>{

	public void setTarget(Map<String,E> targets);
	
}
