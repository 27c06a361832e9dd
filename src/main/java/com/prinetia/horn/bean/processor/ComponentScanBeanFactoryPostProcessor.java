/*
 * Extends bean-factory post-processing with a classpath scan for Horn-annotated classes before
 * other processors run. Packages come from the horn.component.scan system property plus the fixed
 * default package, and every found definition is set to autowire by name.
 */
package com.prinetia.horn.bean.processor;

import com.prinetia.horn.utils.StringUtil;

import java.util.Set;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.beans.factory.config.BeanDefinitionHolder;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.core.PriorityOrdered;
import org.springframework.util.StringUtils;

public class ComponentScanBeanFactoryPostProcessor implements BeanFactoryPostProcessor,PriorityOrdered{
	private String DEFAULT_SCAN="com.prinetia.horn.extend";
	public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
		String[] basePackages;
		// When the property is unset or empty, only the default package is scanned.
		if(!StringUtil.isEmpty(System.getProperty("horn.component.scan"))){
			String param=System.getProperty("horn.component.scan")+","+DEFAULT_SCAN;
			// Tokens are trimmed and empty ones dropped, so "a.b; c.d" yields a.b, c.d and
			// com.prinetia.horn.extend.
			basePackages=StringUtils.tokenizeToStringArray(param, ",; \t\n");
		}else{
			basePackages=new String[]{DEFAULT_SCAN};
		}
		// Only registries can receive new definitions; otherwise no scan happens at all.
		if(beanFactory instanceof BeanDefinitionRegistry){
			BeanDefinitionRegistry beanDefinitionRegistry=(BeanDefinitionRegistry) beanFactory;
			HornClassPathBeanDefinitionScanner scanner=new HornClassPathBeanDefinitionScanner(beanDefinitionRegistry);
			Set<BeanDefinitionHolder> beanDefinitions=scanner.doScan(basePackages);
			for(BeanDefinitionHolder beanDefinitionHolder:beanDefinitions){
				AbstractBeanDefinition abstractBeanDefinition=(AbstractBeanDefinition) beanDefinitionHolder.getBeanDefinition();
				// By-name autowiring fills each settable property from a bean whose name matches
				// the property name.
				abstractBeanDefinition.setAutowireMode(AutowireCapableBeanFactory.AUTOWIRE_BY_NAME);
				
				// Registers the definition again under its scanned name after the autowire mode
				// change.
				beanDefinitionRegistry.registerBeanDefinition(beanDefinitionHolder.getBeanName(),abstractBeanDefinition);	
			}
		}
	}
	public int getOrder() {
		// The lowest order value gives the highest precedence, so this processor runs ahead of
		// other ordered post-processors.
		return Integer.MIN_VALUE;
	}
}
