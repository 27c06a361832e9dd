/*
 * Sets X-Intercepted on the current response, then calls on down the chain and returns its result
 * unchanged.
 */
package com.prinetia.horn.testapp;

import com.prinetia.horn.bean.RequestMapping;
import com.prinetia.horn.filter.RequestContextFilter;
import com.prinetia.horn.interceptor.ActionInterceptor;
import com.prinetia.horn.interceptor.InterceptorChain;
import com.prinetia.horn.interceptor.InterceptorOrder;

/** Marks the answer of every action that does not exclude it. */
public class HeaderActionInterceptor implements ActionInterceptor {

	public Object invoke(InterceptorChain chain, RequestMapping requestMapping, Object[] params) throws Throwable {
		// invoke receives only the mapping and arguments, so the response comes from the filter's
		// per-request context.
		RequestContextFilter.getCurrentRequestContext().getResponse().setHeader("X-Intercepted", "yes");
		return chain.invoke(params);
	}

	public int getOrder() {
		// USER_DEFINITION_MIN puts it at the low end of the user-defined orders.
		return InterceptorOrder.USER_DEFINITION_MIN;
	}
}
