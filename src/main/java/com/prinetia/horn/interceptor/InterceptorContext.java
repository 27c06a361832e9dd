/*
 * Lists the interceptor classes enabled for one request mapping.
 */
package com.prinetia.horn.interceptor;

public class InterceptorContext {
	/**
	 * Matched by exact class; null means no interceptor is enabled.
	 */
	private Class<? extends MethodInterceptor>[] includeInterceptors;

	public InterceptorContext(Class<? extends MethodInterceptor>[] includeInterceptors) {
		super();
		this.includeInterceptors = includeInterceptors;
	}

	public Class<? extends MethodInterceptor>[] getIncludeInterceptors() {
		return includeInterceptors;
	}
}
