/*
 * Handles methods marked @Answered by returning "answered " plus the first argument. It never
 * calls on down the chain, so the method body does not run.
 */
package com.prinetia.horn.testapp;

import com.prinetia.horn.annotation.AnnotationHandler;
import com.prinetia.horn.annotation.HandlerChain;
import com.prinetia.horn.bean.RequestMapping;

import java.lang.annotation.Annotation;

public class AnsweredHandler implements AnnotationHandler {

	public Class<? extends Annotation> getAnnotation() {
		return Answered.class;
	}

	public Object handler(HandlerChain chain, RequestMapping requestMapping, Object[] params) {
		return "answered " + params[0];
	}
}
