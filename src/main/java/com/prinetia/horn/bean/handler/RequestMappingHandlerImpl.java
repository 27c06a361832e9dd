package com.prinetia.horn.bean.handler;

import com.prinetia.horn.bean.RequestMapping;

import java.lang.reflect.InvocationTargetException;

public class RequestMappingHandlerImpl implements RequestMappingHandler {

	private HornObjectFactory hornObjectFactory;
	
	public void setHornObjectFactory(HornObjectFactory hornObjectFactory) {
		this.hornObjectFactory = hornObjectFactory;
	}

	@Override
	public Object invoke(RequestMapping m,Object[] args) throws Throwable {
		try {
			return m.getMethod().invoke(hornObjectFactory.getBean(m.getBeanName()),args);
		} catch (InvocationTargetException e) {
			throw e.getTargetException();
		}
	}

}
