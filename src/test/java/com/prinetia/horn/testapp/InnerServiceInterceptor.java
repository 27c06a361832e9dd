/*
 * Appends "|inner" to whatever the rest of the chain returns.
 */
package com.prinetia.horn.testapp;

import com.prinetia.horn.bean.RequestMapping;
import com.prinetia.horn.interceptor.InterceptorChain;
import com.prinetia.horn.interceptor.InterceptorOrder;
import com.prinetia.horn.interceptor.ServiceInterceptor;

/** Marks the result of the service methods that name it. */
public class InnerServiceInterceptor implements ServiceInterceptor {

	public Object invoke(InterceptorChain chain, RequestMapping requestMapping, Object[] params) throws Throwable {
		return chain.invoke(params) + "|inner";
	}

	public int getOrder() {
		// USER_DEFINITION_MAX places it nearer the method than OuterServiceInterceptor, so its
		// suffix is added first.
		return InterceptorOrder.USER_DEFINITION_MAX;
	}
}
