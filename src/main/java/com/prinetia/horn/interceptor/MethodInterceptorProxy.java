/*
 * Wraps one interceptor so that it runs only for mappings whose InterceptorContext lists its
 * class, with the parent interceptor as its next step. When the class is not listed, the call goes
 * straight to the parent with the same parameters. Ordering follows the wrapped interceptor.
 */
package com.prinetia.horn.interceptor;

import com.prinetia.horn.bean.RequestMapping;

public class MethodInterceptorProxy implements MethodInterceptor {

	private MethodInterceptor _parentMethodInterceptor;

	private MethodInterceptor _methodInterceptor;

	private InterceptorHandler _interceptorHandler;

	public <E extends MethodInterceptor> MethodInterceptorProxy(E parentMethodInterceptor, E methodInterceptor,
			InterceptorHandler interceptorHandler) {
		this._methodInterceptor = methodInterceptor;
		this._parentMethodInterceptor = parentMethodInterceptor;
		this._interceptorHandler = interceptorHandler;
	}

	@Override
	public int getOrder() {
		return _methodInterceptor.getOrder();
	}

	@Override
	public Object invoke(InterceptorChain interceptor, final RequestMapping requestMapping, final Object[] params)
			throws Throwable {
		InterceptorChain chain = new InterceptorChain() {

			@Override
			public Object invoke(Object params[]) throws Throwable {
				// The parent is always called with a null chain, using whatever parameters the
				// wrapped interceptor passed on.
				return _parentMethodInterceptor.invoke(null, requestMapping, params);
			}
		};
		if (isInvoke(requestMapping, _methodInterceptor.getClass())) {
			return _methodInterceptor.invoke(chain, requestMapping, params);
		} else {
			// Pass-through used when the interceptor is not enabled; its order of 0 is never read
			// here.
			return new MethodInterceptor() {
				@Override
				public Object invoke(InterceptorChain chain, RequestMapping requestMapping, Object[] params)
						throws Throwable {
					return chain.invoke(params);
				}

				@Override
				public int getOrder() {
					return 0;
				}
			}.invoke(chain, requestMapping, params);
		}
	}

	private boolean isInvoke(RequestMapping requestMapping, Class<? extends MethodInterceptor> methodInterceptor) {
		Class<? extends MethodInterceptor>[] interceptors = this._interceptorHandler
				.getInterceptorContext(requestMapping).getIncludeInterceptors();
		// No listed classes means the interceptor is skipped.
		if (interceptors == null) {
			return false;
		}
		for (Class<? extends MethodInterceptor> interceptorClass : interceptors) {
			// Compares runtime classes, so a subclass instance does not match its listed
			// superclass.
			if (methodInterceptor.equals(interceptorClass)) {
				return true;
			}
		}
		return false;
	}

}
