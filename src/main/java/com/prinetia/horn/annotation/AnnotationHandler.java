/*
 * Handler bound to the annotation type that getAnnotation returns; it receives a HandlerChain, a
 * RequestMapping and the call arguments.
 */
package com.prinetia.horn.annotation;

import com.prinetia.horn.bean.RequestMapping;

import java.lang.annotation.Annotation;

public interface AnnotationHandler {
	
	public  Class<? extends Annotation> getAnnotation();
	public Object handler(HandlerChain chain,RequestMapping requestMapping,Object[] params) throws Throwable;
	
}
