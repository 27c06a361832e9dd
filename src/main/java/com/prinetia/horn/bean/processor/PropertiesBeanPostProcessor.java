/*
 * Before each bean initializes, walks its class and every superclass, and for each field marked
 * with HornBeanProperties looks up the annotation's value as a property key in the configurer,
 * converts the found string to the field's type and writes it reflectively. The configurer must be
 * set before any bean is processed.
 */
package com.prinetia.horn.bean.processor;

import com.prinetia.horn.bean.annotation.HornBeanProperties;
import com.prinetia.horn.utils.StringUtil;

import java.lang.reflect.Field;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.util.ReflectionUtils;

/**
 * 用配置文件中的值设置带@HornBeanProperties的字段
 */
public class PropertiesBeanPostProcessor implements BeanPostProcessor {

	private PropertyConfigurerBeanFactoryPostProcessor propertyConfigurer;

	public void setPropertyConfigurer(PropertyConfigurerBeanFactoryPostProcessor propertyConfigurer) {
		this.propertyConfigurer = propertyConfigurer;
	}

	@Override
	public Object postProcessBeforeInitialization(Object bean, String beanName) throws BeansException {
		// Climbing the hierarchy also reaches fields declared in superclasses, which
		// getDeclaredFields on the bean's own class alone would miss.
		for (Class<?> cls = bean.getClass(); cls != null; cls = cls.getSuperclass()) {
			for (Field field : cls.getDeclaredFields()) {
				if (field.isAnnotationPresent(HornBeanProperties.class)) {
					String value = propertyConfigurer.getProperties().getProperty(
							field.getAnnotation(HornBeanProperties.class).value());
					// A key absent from the properties leaves the field's current value untouched.
					if (value != null) {
						ReflectionUtils.makeAccessible(field);
						ReflectionUtils.setField(field, bean, StringUtil.cast(value, field.getType()));
					}
				}
			}
		}
		return bean;
	}

	@Override
	public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
		return bean;
	}
}
