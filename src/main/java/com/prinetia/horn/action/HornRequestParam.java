/*
 * Runtime parameter annotation that gives a name and the scopes to look in: request parameter,
 * request attribute and session attribute by default.
 */
package com.prinetia.horn.action;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target( {  ElementType.PARAMETER } )
@Retention( RetentionPolicy.RUNTIME )
public @interface HornRequestParam {
	String name();
	
	ParamScope[] scope() default  {ParamScope.REQUEST_PARM,ParamScope.REQUEST_ATTRIBUTE,ParamScope.SESSION_ATTRIBUTE};
	
}
