/*
 * Before any bean is created, rewrites each definition whose class carries HornBeanService into a
 * Spring ProxyFactoryBean. That proxy exposes the annotation's service interfaces and routes calls
 * through the bean named aopMethodInterceptor. The annotated class is re-registered under the
 * original name plus $aop, and the proxy refers to it by name as its target. Lookups by the
 * original name therefore return the proxy.
 */
package com.prinetia.horn.bean.processor;

import com.prinetia.horn.bean.annotation.HornBeanService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.PropertyValue;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.config.RuntimeBeanReference;
import org.springframework.beans.factory.config.TypedStringValue;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.ManagedList;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.core.PriorityOrdered;

public class AopBeanFactoryPostProcessor implements BeanFactoryPostProcessor,PriorityOrdered{
	private final static Logger logger=LoggerFactory.getLogger(AopBeanFactoryPostProcessor.class);
	/**
	 * Suffix for the target's name; for example, bean orderService becomes the proxy and
	 * orderService$aop holds the real implementation.
	 */
	public final static String PROXY="$aop";
	public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
		// The name array is taken once, so the $aop definitions registered during this loop are
		// not visited by it.
		String[] beanNames= beanFactory.getBeanDefinitionNames();
		for (String beanName : beanNames) {
			BeanDefinition beanDefinition= beanFactory.getBeanDefinition(beanName);
			// No class can be loaded for a definition without a class name, so such definitions
			// are skipped.
			if(beanDefinition.getBeanClassName()==null)continue;
			
        	try {
				// Any class that cannot be loaded aborts context startup through the
				// RuntimeException below.
				Class<?> cls= Class.forName(beanDefinition.getBeanClassName());
				
				if(cls.isAnnotationPresent(HornBeanService.class)){
					beanDefinition.setBeanClassName("org.springframework.aop.framework.ProxyFactoryBean");
					beanDefinition.getPropertyValues().add("proxyInterfaces",cls.getAnnotation(HornBeanService.class).serviceClass());
					beanDefinition.getPropertyValues().addPropertyValue(new PropertyValue("target", new RuntimeBeanReference(beanName+PROXY)));
					ManagedList<TypedStringValue> managedList = new ManagedList<TypedStringValue>();
					// The interceptor is given by bean name and resolved only when the proxy is
					// built, so a bean named aopMethodInterceptor must exist by then.
					managedList.add(new TypedStringValue("aopMethodInterceptor"));
					beanDefinition.getPropertyValues().addPropertyValue(new PropertyValue("interceptorNames", managedList));
					if(beanFactory instanceof BeanDefinitionRegistry){
						BeanDefinitionRegistry beanDefinitionRegistry=(BeanDefinitionRegistry) beanFactory;
	                	// The target definition is built from the class alone, so it has only
	                	// default settings.
	                	RootBeanDefinition definition = new RootBeanDefinition(cls);
	                	beanDefinitionRegistry.registerBeanDefinition(beanName+PROXY, definition);
					}
				}
			} catch (ClassNotFoundException e) {
				logger.error("initializing jres prinetia horn conext server falied step 2.8, ProxyBeanFactoryPostProcessor load class "+beanDefinition.getBeanClassName()+" not found ");
				throw new RuntimeException("initializing jres prinetia horn conext server falied step 2.8, ProxyBeanFactoryPostProcessor load class "+beanDefinition.getBeanClassName()+" not found ",e);
			}
		}
	}

	public int getOrder() {
		// PriorityOrdered post-processors run in ascending order value. This one therefore runs
		// after OverrideBeanFactoryPostProcessor (MIN_VALUE + 1) and before
		// ProxyBeanFactoryPostProcessor (MIN_VALUE + 3).
		return Integer.MIN_VALUE + 2;
	}
}
