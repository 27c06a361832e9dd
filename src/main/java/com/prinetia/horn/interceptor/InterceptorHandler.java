/*
 * Request-mapping handler that also reports which interceptors a given mapping enables.
 */
package com.prinetia.horn.interceptor;

import com.prinetia.horn.bean.RequestMapping;
import com.prinetia.horn.bean.handler.RequestMappingHandler;

public interface InterceptorHandler extends RequestMappingHandler {

	public InterceptorContext getInterceptorContext(RequestMapping requestMapping);

}
