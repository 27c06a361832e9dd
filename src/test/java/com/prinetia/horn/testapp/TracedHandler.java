/*
 * Handles methods annotated with Traced: each call bumps a static counter shared by every
 * instance, then passes the same parameters down the chain and returns its result.
 */
package com.prinetia.horn.testapp;

import com.prinetia.horn.annotation.AnnotationHandler;
import com.prinetia.horn.annotation.HandlerChain;
import com.prinetia.horn.bean.RequestMapping;

import java.lang.annotation.Annotation;

public class TracedHandler implements AnnotationHandler {

	public static int calls;

	public Class<? extends Annotation> getAnnotation() {
		return Traced.class;
	}

	public Object handler(HandlerChain chain, RequestMapping requestMapping, Object[] params) {
		calls++;
		return chain.invoke(params);
	}
}
