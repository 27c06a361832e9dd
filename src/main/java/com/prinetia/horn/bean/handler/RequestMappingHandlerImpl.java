/*
 * Invokes a request mapping's reflective method on the bean that the object factory returns for
 * the mapping's bean name. The bean is fetched on each call.
 */
package com.prinetia.horn.bean.handler;

import com.prinetia.horn.bean.RequestMapping;

import java.lang.reflect.InvocationTargetException;

public class RequestMappingHandlerImpl implements RequestMappingHandler {

	private HornObjectFactory hornObjectFactory;
	
	public void setHornObjectFactory(HornObjectFactory hornObjectFactory) {
		this.hornObjectFactory = hornObjectFactory;
	}

	@Override
	public Object invoke(RequestMapping requestMapping,Object[] args) throws Throwable {
		try {
			return requestMapping.getMethod().invoke(hornObjectFactory.getBean(requestMapping.getBeanName()),args);
		} catch (InvocationTargetException e) {
			// Unwraps the reflection wrapper so that callers see the exception the target method
			// itself threw.
			throw e.getTargetException();
		}
	}

}
