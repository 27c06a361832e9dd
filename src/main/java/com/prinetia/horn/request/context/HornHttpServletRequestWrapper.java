/*
 * Wraps a servlet request so that session lookups go to a session manager taken from a static bean
 * factory. The first non-null session is cached on the wrapper, and commit forwards to that
 * session's commit if one was obtained.
 */
package com.prinetia.horn.request.context;

import com.prinetia.horn.bean.handler.StaticApplicationConext;
import com.prinetia.horn.request.session.HornHttpSession;
import com.prinetia.horn.request.session.HornSessionManager;
import com.prinetia.horn.request.session.ReadOnlyHttpSession;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpSession;

public class HornHttpServletRequestWrapper extends HttpServletRequestWrapper {

	private HornHttpSession _httpSession;
	
	/**
	 * Looked up from the static factory as each wrapper is built, so that factory must be ready
	 * before any request is wrapped.
	 */
	private HornSessionManager hornSessionManager = StaticApplicationConext.getHornObjectFactory().getBean(HornSessionManager.class);
	
	public HornHttpServletRequestWrapper(HttpServletRequest request) {
		super(request);
	}

	@Override
	public HttpSession getSession(){
		// Passes false, so unlike the usual servlet default this form does not ask for a new
		// session.
		return this.getSession(false);
	}
	
	@Override
	public HttpSession getSession(boolean create) {
		
		// A null result is not cached, so a later call, for example with create set to true, asks
		// the manager again.
		if(_httpSession == null){
			_httpSession = hornSessionManager.getSession(create);
		}

		return _httpSession;
	}
	
	public ReadOnlyHttpSession getReadOnlySession(){
		
		return (ReadOnlyHttpSession) getSession();
	}
	
	public void commit(){
		if(_httpSession != null){
			_httpSession.commit();
		}
	}

}
