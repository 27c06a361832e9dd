/*
 * Request method kinds, each carrying a prefix string such as "GET:".
 */
package com.prinetia.horn.request;

public enum RequestType {

	ALL("ALL:"),
	GET("GET:"),
	POST("POST:");

	private String value;

	private RequestType(String value) {
		this.value = value;
	}

	public String value() {
		return value;
	}
}
