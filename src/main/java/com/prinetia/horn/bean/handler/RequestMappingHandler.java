/*
 * Runs the call bound to a request mapping with the given arguments.
 */
package com.prinetia.horn.bean.handler;

import com.prinetia.horn.bean.RequestMapping;

public interface RequestMappingHandler {
	public Object invoke(RequestMapping requestMapping,Object[] args) throws Throwable;
}
