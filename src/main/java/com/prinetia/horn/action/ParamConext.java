/*
 * Mutable holder for one method parameter: its class, its name and, optionally, the scopes it may
 * be read from.
 */
package com.prinetia.horn.action;

public class ParamConext {

	private  Class<?> type;
	
	private   String name;
	
	private ParamScope[] scopes;
	
	/**
	 * Leaves scopes null, so callers of getScopes must handle a missing scope list.
	 */
	public ParamConext(Class<?> type,  String name) {
		super();
		this.name = name;
		this.type=type;
	}
	
	public ParamConext(Class<?> type,  String name,ParamScope[] scopes) {
		super();
		this.name = name;
		this.type=type;
		this.scopes=scopes;
	}
	
	public ParamScope[] getScopes() {
		return scopes;
	}

	public void setScopes(ParamScope[] scopes) {
		this.scopes = scopes;
	}

	public Class<?> getType() {
		return type;
	}
	public void setType(Class<?> type) {
		this.type = type;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
}
