/*
 * Contract for creating, autowiring and looking up objects either by class or by name, including
 * every bean of a given type keyed by name.
 */
package com.prinetia.horn.bean.handler;

import java.util.Map;

public interface HornObjectFactory {
	<T> T createBean(Class<T> bean, boolean autowire);

	void autowireBeanProperties(Object bean);

	<T> Map<String, T> getBeansOfType(Class<T> type);

	<T> T getBean(final Class<T> bean);
	
	Object getBean(final String bean);
}
