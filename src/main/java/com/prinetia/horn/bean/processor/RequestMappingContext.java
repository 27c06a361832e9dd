/*
 * Defines lookup of a RequestMapping by URL, plus retrieval of every mapping keyed by string.
 */
package com.prinetia.horn.bean.processor;

import com.prinetia.horn.bean.RequestMapping;

import java.util.Map;

public interface RequestMappingContext {
	public RequestMapping getRequestMapping(String url);
	public Map<String,RequestMapping> getAllRequestMappings();
}
