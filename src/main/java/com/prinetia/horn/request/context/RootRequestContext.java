/*
 * Builds a request context by wrapping the incoming request and response in the Horn wrappers and
 * creating an empty model map. The getters return those wrappers, so callers work through them
 * rather than the raw servlet objects.
 */
package com.prinetia.horn.request.context;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.ui.ModelMap;

public class RootRequestContext implements RequestContext {

	private HornHttpServletRequestWrapper _httpServletRequest;
	
	private HornHttpServletResponseWrapper _httpServletResponse;
	
	private ServletContext _servletContext;
	
	private ModelMap modelMap;
	
	public RootRequestContext(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, ServletContext servletContext) throws IOException {
		
		this._httpServletRequest = new HornHttpServletRequestWrapper(httpServletRequest);
		
		this._httpServletResponse = new HornHttpServletResponseWrapper(httpServletResponse);
		
		this._servletContext = servletContext;

		// A fresh map per context; getModelMap returns this same instance each time.
		this.modelMap = new ModelMap();
	}
	
	@Override
	public HttpServletRequest getRequest() {
		
		return _httpServletRequest;
	}
	
	@Override
	public HttpServletResponse getResponse(){
		
		return _httpServletResponse;
	}
	
	@Override
	public ServletContext getServletContext(){
		
		return _servletContext;
	}

	@Override
	public void commit() throws IOException{
		
		// Request first: a session obtained during the request is committed before the response
		// wrapper commits, so an IOException from the response side arrives after the session
		// commit has already run.
		_httpServletRequest.commit();
		
		_httpServletResponse.commit();
	}

	@Override
	public ModelMap getModelMap() {
		return modelMap;
	}

}
