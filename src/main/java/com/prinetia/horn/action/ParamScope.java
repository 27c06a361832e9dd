/*
 * Places where a parameter value can come from: request parameter, request attribute or session
 * attribute.
 */
package com.prinetia.horn.action;

public enum ParamScope {
	REQUEST_PARM,REQUEST_ATTRIBUTE,SESSION_ATTRIBUTE
}
