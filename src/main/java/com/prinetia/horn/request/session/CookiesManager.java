/*
 * Declares reading a cookie value by name and writing a cookie, which may throw
 * SessionEncoderException.
 */
package com.prinetia.horn.request.session;

public interface CookiesManager {

	String readCookieValue(String cookieName);

	void writeCookie(HornCookie cookie) throws SessionEncoderException;

}
