/*
 * Sends an intercepted call to the RequestMappingHandler and never calls proceed on the
 * invocation. A key made from the target's class and method name finds the RequestMapping in the
 * context. That mapping and the call's arguments go to the handler. Both setters must run before
 * the first call.
 */
package com.prinetia.horn.aop;

import com.prinetia.horn.bean.handler.RequestMappingHandler;
import com.prinetia.horn.bean.processor.RequestMappingContext;

import java.lang.reflect.Method;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.springframework.aop.ProxyMethodInvocation;

public class AopMethodInterceptor implements MethodInterceptor {

	private RequestMappingHandler requestMappingHandler;
	
	private RequestMappingContext requestMappingContext;

	public void setRequestMappingContext(RequestMappingContext requestMappingContext) {
		this.requestMappingContext = requestMappingContext;
	}

	public void setRequestMappingHandler(RequestMappingHandler requestMappingHandler) {
		this.requestMappingHandler = requestMappingHandler;
	}

	public Object invoke(MethodInvocation invocation) throws Throwable {
		// Any MethodInvocation that is not a ProxyMethodInvocation throws ClassCastException here.
		ProxyMethodInvocation proxyMethodInvocation=(ProxyMethodInvocation) invocation;
		Method method = proxyMethodInvocation.getMethod();
		// For example, method save on target class UserService gives the key UserService.save, so
		// overloads with the same name share one key.
		String beanName = proxyMethodInvocation.getThis().getClass().getSimpleName() +"."+method.getName();
		return  requestMappingHandler.invoke(requestMappingContext.getRequestMapping(beanName), invocation.getArguments());
		
	}

}
