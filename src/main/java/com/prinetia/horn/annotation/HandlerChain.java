/*
 * One step in a chain, called with an argument array and returning a result.
 */
package com.prinetia.horn.annotation;

public interface HandlerChain {

	public Object invoke(Object[] args);
}
