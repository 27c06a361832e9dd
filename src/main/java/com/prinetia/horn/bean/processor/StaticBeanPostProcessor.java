/*
 * Injects beans into the static fields of StaticApplicationConext at the moment that bean is
 * initialized, before its init callbacks. Each declared field is looked up as the bean whose name
 * equals the field name and cast to the field's type. Every other bean passes through untouched.
 * Spring supplies the context through setApplicationContext before the post-processor is applied
 * to beans.
 */
package com.prinetia.horn.bean.processor;

import com.prinetia.horn.bean.handler.StaticApplicationConext;

import java.lang.reflect.Field;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class StaticBeanPostProcessor implements BeanPostProcessor,ApplicationContextAware {
	private static final Logger logger = LoggerFactory.getLogger(StaticBeanPostProcessor.class);
	private ApplicationContext applicationContext;
	@SuppressWarnings("rawtypes")
	@Override
	public Object postProcessBeforeInitialization(Object bean, String beanName) throws BeansException {
		Class cls = bean.getClass();
		// Exact class match, so a subclass of StaticApplicationConext is not filled.
		if(cls.equals(StaticApplicationConext.class)){
			try{
			 	Field[] fields = cls.getDeclaredFields();
			 	for(Field field : fields){
			 		// Needed to write private fields.
			 		field.setAccessible(true);
			 		Class typeClass = field.getType();
			 		// A null target works only for static fields, so every declared field must be
			 		// static. A missing bean or a type mismatch throws from getBean or cast,
			 		// outside the IllegalAccessException handler.
			 		field.set(null, typeClass.cast(applicationContext.getBean(field.getName())));
			 	}
			 	
			}catch(IllegalAccessException e){
				logger.error("initializing prinetia horn conext server falied step 5", e);
				throw new RuntimeException("initializing prinetia horn conext server falied step 5", e);
			}
		}
		
		return bean;
	}

	@Override
	public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
		return bean;
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
	}

}
