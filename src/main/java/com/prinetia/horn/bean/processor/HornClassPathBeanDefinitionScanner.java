/*
 * Classpath scanner that also accepts classes carrying any of four Horn annotations, on top of
 * Spring's default component filters.
 */
package com.prinetia.horn.bean.processor;

import com.prinetia.horn.action.HornController;
import com.prinetia.horn.bean.annotation.HornBeanOverride;
import com.prinetia.horn.bean.annotation.HornBeanProxy;
import com.prinetia.horn.bean.annotation.HornBeanService;

import java.util.Set;

import org.springframework.beans.factory.config.BeanDefinitionHolder;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.context.annotation.ClassPathBeanDefinitionScanner;
import org.springframework.core.type.filter.AnnotationTypeFilter;

public class HornClassPathBeanDefinitionScanner extends ClassPathBeanDefinitionScanner{

	public HornClassPathBeanDefinitionScanner(BeanDefinitionRegistry registry) {
		super(registry);
		super.addIncludeFilter(new AnnotationTypeFilter(HornController.class));
		super.addIncludeFilter(new AnnotationTypeFilter(HornBeanOverride.class));
		super.addIncludeFilter(new AnnotationTypeFilter(HornBeanProxy.class));
		super.addIncludeFilter(new AnnotationTypeFilter(HornBeanService.class));
	}
	/**
	 * Overriding only to make the superclass's protected scan callable from the post-processor,
	 * which needs the returned holders.
	 */
	@Override
	public Set<BeanDefinitionHolder> doScan(String... basePackages) {
		return super.doScan(basePackages);
	}
}
