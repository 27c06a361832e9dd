/*
 * Defines per-request access to the request, response and servlet context, a shared data model,
 * and a commit step for the request's pending work.
 */
package com.prinetia.horn.request.context;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.ui.ModelMap;

public interface RequestContext {

	public HttpServletRequest getRequest();

	public HttpServletResponse getResponse();
	
	/**
	 * 提交事务
	 * @throws IOException
	 */
	public void commit() throws IOException;
	
	public ServletContext getServletContext();
	
	/**
	 * 返回数据模型
	 * @return
	 */
	public ModelMap getModelMap();
}
