/*
 * Reads and writes cookies on the request and response of the RequestContextFilter's current
 * context, so it works only while a request is being handled.
 */
package com.prinetia.horn.request.session;

import com.prinetia.horn.filter.RequestContextFilter;

import javax.servlet.http.Cookie;

/**
 * 读写当前请求的cookie
 */
public class CookiesManagerImpl implements CookiesManager {

	public String readCookieValue(String cookieName) {
		Cookie[] cookies = RequestContextFilter.getCurrentRequestContext().getRequest().getCookies();
		// getCookies returns null when the request carries none; then, as with no matching name,
		// null is returned.
		if (cookies != null) {
			for (Cookie cookie : cookies) {
				if (cookie.getName().equals(cookieName)) {
					return cookie.getValue();
				}
			}
		}
		return null;
	}

	public void writeCookie(HornCookie hornCookie) throws SessionEncoderException {
		// A null value is written as an empty string.
		Cookie cookie = new Cookie(hornCookie.getName(), hornCookie.getValue() == null ? "" : hornCookie.getValue());
		cookie.setHttpOnly(hornCookie.isHttpOnly());
		cookie.setMaxAge(hornCookie.getMaxAge());
		cookie.setPath(hornCookie.getPath());
		RequestContextFilter.getCurrentRequestContext().getResponse().addCookie(cookie);
	}
}
