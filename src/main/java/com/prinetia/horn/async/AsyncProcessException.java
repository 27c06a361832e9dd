/*
 * Checked exception that carries a message together with the underlying cause.
 */
package com.prinetia.horn.async;

public class AsyncProcessException extends Exception {

	private static final long serialVersionUID = 3871594381047718246L;

	public AsyncProcessException(String message, Throwable cause) {
		super(message, cause);
	}
}
