/*
 * Holds the name, value, HttpOnly flag, max age and path that CookiesManagerImpl copies onto a
 * servlet Cookie.
 */
package com.prinetia.horn.request.session;

public class HornCookie {

	private String name;

	private String value;

	private boolean httpOnly;

	/**
	 * Seconds, passed to Cookie.setMaxAge; negative means a browser-session cookie, zero deletes
	 * it.
	 */
	private int maxAge;

	private String path;

	public HornCookie(String name, String value, boolean httpOnly, int maxAge, String path) {
		this.name = name;
		this.value = value;
		this.httpOnly = httpOnly;
		this.maxAge = maxAge;
		this.path = path;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public boolean isHttpOnly() {
		return httpOnly;
	}

	public int getMaxAge() {
		return maxAge;
	}

	public String getPath() {
		return path;
	}
}
