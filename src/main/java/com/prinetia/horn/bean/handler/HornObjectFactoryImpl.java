/*
 * Gives framework code a way into the Spring container. When Spring injects the application
 * context, it keeps both the context and its autowire-capable factory. New beans are created and
 * wired through the factory, and existing beans are looked up through the context.
 */
package com.prinetia.horn.bean.handler;

import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class HornObjectFactoryImpl implements HornObjectFactory, ApplicationContextAware{

	private AutowireCapableBeanFactory autowireCapableBeanFactory;

    private ApplicationContext applicationContext;
	
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		this.applicationContext=applicationContext;
		// Every other method reads one of these two fields, so none of them may be called before
		// Spring has invoked this setter.
		this.autowireCapableBeanFactory=applicationContext.getAutowireCapableBeanFactory();
	}
	@Override
	@SuppressWarnings("unchecked")
	public <T> T createBean(Class<T> bean, boolean autowire) {
		// A true flag injects dependencies by matching property names to bean names, and false
		// injects nothing. The trailing false turns off dependency checking, so unresolved
		// properties are left unset rather than rejected.
		return (T) autowireCapableBeanFactory.createBean(bean,autowire ? AutowireCapableBeanFactory.AUTOWIRE_BY_NAME : AutowireCapableBeanFactory.AUTOWIRE_NO, false);
	}

	@Override
	public void autowireBeanProperties(Object bean) {
		autowireCapableBeanFactory.autowireBeanProperties(bean,AutowireCapableBeanFactory.AUTOWIRE_BY_NAME, false);
	}

	@Override
    public <T> Map<String, T> getBeansOfType(Class<T> type) {
        return applicationContext.getBeansOfType(type);
    }

	@Override
	public <T> T getBean(Class<T> bean) {
		return applicationContext.getBean(bean);
	}

	@Override
	public Object getBean(String bean) {
		return applicationContext.getBean(bean);
	}
	

}
