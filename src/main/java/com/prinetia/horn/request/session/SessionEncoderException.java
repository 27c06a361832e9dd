/*
 * Checked exception carrying only a message, declared by CookiesManager.writeCookie for failed
 * cookie writes.
 */
package com.prinetia.horn.request.session;

public class SessionEncoderException extends Exception {

	private static final long serialVersionUID = 2114384846569533386L;

	public SessionEncoderException(String msg) {
		super(msg);
	}
}
