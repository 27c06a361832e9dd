/*
 * Kinds of special parameter, each paired with a short marker string that value() returns.
 */
package com.prinetia.horn.action;

public enum ParamType {
	
	HTTP_SESSION ("_S_"), 
	READ_ONLY_HTTP_SESSION("_RS_"),
	HTTP_REQUEST("_Q_"),
	HTTP_RESPONSE("_A_"),
	ALL_REQUEST_PARAMS("_P_"),
	MODEL_MAP("_M_"),
	;
	

	private String value;
	private ParamType(String name){
		this.value=name;
	}
	public String value(){
		return value;
	}
	
}
