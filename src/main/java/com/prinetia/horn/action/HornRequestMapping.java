/*
 * Runtime annotation for a method or type that holds a mapping value and a RequestType, which is
 * ALL unless set.
 */
package com.prinetia.horn.action;

import com.prinetia.horn.request.RequestType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target( {ElementType.METHOD, ElementType.TYPE } )
@Retention(RetentionPolicy.RUNTIME)
public @interface HornRequestMapping {
	String value();
	
	RequestType request() default RequestType.ALL;

}
