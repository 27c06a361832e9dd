/*
 * Four response formats: HTML, JSON, XML and HTML2JS.
 */
package com.prinetia.horn.action;

public enum ReturnType {

	HTML,
	JSON,
	XML,
	HTML2JS;
	
}
