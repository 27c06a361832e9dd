/*
 * Priority values; user-defined interceptors fall between parameter parsing and annotation
 * handling.
 */
package com.prinetia.horn.interceptor;

/**
 * 拦截器器优先级设置 值越大,优先级越低,越靠近内层
 */
public interface InterceptorOrder {

	/**
	 * 解析参数拦截器优先级
	 */
	int A_PARAMS_HANDLER = 0;

	int USER_DEFINITION_MIN = 100;

	int USER_DEFINITION_MAX = 999;

	/**
	 * 注解拦截器优先级
	 */
	int S_ANNOTATION_HANDLER = Integer.MAX_VALUE;
}
