/*
 * Lets a class annotated with HornBeanOverride take the place of the class named in the
 * annotation. Every definition whose class name equals the overridden class is switched to the
 * annotated class. The annotated class's own definitions are then removed once the scan is done.
 * Before any switch, the annotated class must directly implement each interface that the
 * overridden class directly implements.
 */
package com.prinetia.horn.bean.processor;

import com.prinetia.horn.bean.annotation.HornBeanOverride;

import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.core.PriorityOrdered;

public class OverrideBeanFactoryPostProcessor implements BeanFactoryPostProcessor,PriorityOrdered{
	private final static Logger logger=LoggerFactory.getLogger(OverrideBeanFactoryPostProcessor.class);

	public int getOrder() {
		// This is the lowest order value of the three post-processors, so this one runs first.
		return Integer.MIN_VALUE + 1;
	}

	public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
		Set<String> overriderNames=new HashSet<String>();
		Set<String> overriddenNames=new HashSet<String>();
		String[] beanNames= beanFactory.getBeanDefinitionNames();
		for (String beanName : beanNames) {
			// Definitions switched earlier now name the annotated class. Without this check they
			// would be seen as overriders themselves and removed at the end.
			if(!overriddenNames.contains(beanName)){
				BeanDefinition beanDefinition= beanFactory.getBeanDefinition(beanName);
				if(beanDefinition.getBeanClassName()==null)continue;
				
	        	try {
					Class<?> cls= Class.forName(beanDefinition.getBeanClassName());
					if(cls.isAnnotationPresent(HornBeanOverride.class)){
						overriderNames.add(beanName);
						Class<?> overrideCls= cls.getAnnotation(HornBeanOverride.class).override();
						Class<?>[] interfaces=cls.getInterfaces();
						Class<?>[] overrideInterfaces=overrideCls.getInterfaces();
						// Only directly declared interfaces are compared, and extra interfaces on
						// the annotated class are allowed. If the overridden class implements A
						// and B, an annotated class implementing A, B and C passes, while one
						// implementing only A fails.
						boolean equals=true;
						for(Class<?> overrideClsTemp:overrideInterfaces){
							boolean flag=false;
							for(Class<?> clsTemp:interfaces){
								if(overrideClsTemp==clsTemp){
									flag=true;
									break;
								}
							}
							if(!flag){
								equals=false;
								break;
							}
						}
						if(!equals){
							logger.error("initializing prinetia horn conext server falied step 3: the class and override must implements the same interface! ");
							throw new RuntimeException("initializing prinetia horn conext server falied step 3: the class and override must implements the same interface! ");
						}
						
						// Every definition of the overridden class is switched, so several beans
						// of that class all take the new class.
						String[] namesTemps=beanFactory.getBeanDefinitionNames();
						for(String nameTemp:namesTemps){
							BeanDefinition beanDefinitionTemp= beanFactory.getBeanDefinition(nameTemp);
							if(overrideCls.getName().equals(beanDefinitionTemp.getBeanClassName())){
								beanDefinitionTemp.setBeanClassName(beanDefinition.getBeanClassName());
								overriddenNames.add(nameTemp);
							}
						}
					}
				} catch (ClassNotFoundException e) {
					logger.error("initializing prinetia horn conext server falied step 3:ProxyBeanFactoryPostProcessor load class "+beanDefinition.getBeanClassName()+" not found",e);
					throw new RuntimeException("initializing prinetia horn conext server falied step 3:ProxyBeanFactoryPostProcessor load class "+beanDefinition.getBeanClassName()+" not found",e);
				}
			}
		}
		// Removal waits until all definitions have been visited, so no definition is removed while
		// the lookup loops above still read from the factory.
		for(String nameTemp:overriderNames){
			if(beanFactory instanceof BeanDefinitionRegistry){
				BeanDefinitionRegistry beanDefinitionRegistry=(BeanDefinitionRegistry) beanFactory;
				beanDefinitionRegistry.removeBeanDefinition(nameTemp);
			}
		}
	}

}
