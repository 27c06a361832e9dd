/*
 * Forwards to another mapping by removing the Forward: prefix and passing the rest to the injected
 * UrlMappingHandler.
 */
package com.prinetia.horn.view.http;

import com.prinetia.horn.action.ReturnType;
import com.prinetia.horn.action.ScreenMode;
import com.prinetia.horn.request.handler.UrlMappingHandler;
import com.prinetia.horn.view.ModelAndView;

public class ForwardView {
	private UrlMappingHandler urlMappingHandler;

	public void setUrlMappingHandler(UrlMappingHandler urlMappingHandler) {
		this.urlMappingHandler = urlMappingHandler;
	}

	public static String FORWARD_KEY = "Forward:";

	public ModelAndView forward(String viewName, ScreenMode mode, ReturnType type) throws Throwable {
		// Expects viewName to start with the prefix and the handler to be set already, so
		// "Forward:/user/list" is processed as "/user/list".
		return urlMappingHandler.process(viewName.substring(FORWARD_KEY.length()), mode, type);
	}
}
