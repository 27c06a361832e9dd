/*
 * Interceptor around a mapped request; it receives the next step as a chain.
 */
package com.prinetia.horn.interceptor;

import com.prinetia.horn.bean.RequestMapping;
import com.prinetia.horn.utils.Order;

public interface MethodInterceptor extends Order {

	public Object invoke(InterceptorChain interceptor, RequestMapping requestMapping, Object params[])
			throws Throwable;

}
