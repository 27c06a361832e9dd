/*
 * Next step of an interceptor chain, run with the given parameters.
 */
package com.prinetia.horn.interceptor;

public interface InterceptorChain {

	public Object invoke(Object params[]) throws Throwable;

}
