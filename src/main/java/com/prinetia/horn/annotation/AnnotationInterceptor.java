/*
 * Lets annotation-specific handlers intercept a service call before it reaches the rest of the
 * interceptor chain. Spring supplies every AnnotationHandler bean, keyed by the annotation type it
 * reports, so setApplicationContext must run before invoke. The target method's annotations are
 * checked in order, and each matching handler may return the WaitExecute marker to let the call
 * proceed. Any other result ends the checks and is returned instead of running the chain.
 */
package com.prinetia.horn.annotation;

import com.prinetia.horn.bean.RequestMapping;
import com.prinetia.horn.interceptor.InterceptorChain;
import com.prinetia.horn.interceptor.InterceptorOrder;
import com.prinetia.horn.interceptor.ServiceInterceptor;

import java.lang.annotation.Annotation;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class AnnotationInterceptor implements ServiceInterceptor ,ApplicationContextAware{
	
	/**
	 * One handler per annotation type; if two beans report the same type, the one put last wins.
	 */
	private Map<Class<? extends Annotation>,AnnotationHandler> annotationInterceptors = new HashMap<Class<? extends Annotation>,AnnotationHandler>();
	
	public Object invoke(InterceptorChain chain,final RequestMapping requestMapping,Object[] params) throws Throwable {
		Annotation[] annotations = requestMapping.getMethod().getAnnotations();
		// Starting with the marker means no handler has decided yet, so the first matching handler
		// is allowed to run.
		Object result = new WaitExecute();
		
		
		for(Annotation annotation:annotations){
			// Once a handler returns anything that is not a WaitExecute, including null, the
			// remaining annotations are skipped.
			if(result instanceof WaitExecute && annotationInterceptors.containsKey(annotation.annotationType())){
					// The chain handed to handlers only returns a new marker, so a handler that
					// calls through signals "continue" and does not run the real call.
					result = annotationInterceptors.get(annotation.annotationType()).handler(new HandlerChain() {
						public Object invoke(Object[] params) {
							return new WaitExecute();
						}
					}, requestMapping, params);
			}
		}
		
		// Reached with the marker when no annotation matched or every matching handler chose to
		// continue.
		if(result instanceof WaitExecute){
			return chain.invoke(params);
		}
		return result;
	}
	
	// Marker result: the interceptor chain should continue with the actual call.
	public class WaitExecute{
	}
	
	public int getOrder() {
		return InterceptorOrder.S_ANNOTATION_HANDLER;
	}
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		for(AnnotationHandler annotationInterceptor:applicationContext.getBeansOfType(AnnotationHandler.class).values()){
			annotationInterceptors.put(annotationInterceptor.getAnnotation(),annotationInterceptor);
		}
	}

}
