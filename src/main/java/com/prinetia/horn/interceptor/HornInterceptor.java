package com.prinetia.horn.interceptor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @description HORNMethodInterceptor注解，在方法上使用，用来排除和指定该方法使用的拦截器
 */
@Target({ ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface HornInterceptor {

	/**
	 * action方法上为排除的拦截器，service方法上为指定的拦截器
	 */
	Class<? extends MethodInterceptor>[] interceptors() default {};

}
