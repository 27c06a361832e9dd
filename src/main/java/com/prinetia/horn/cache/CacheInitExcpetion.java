/*
 * Checked exception that carries only a message string, passed straight to Exception.
 */
package com.prinetia.horn.cache;

public class CacheInitExcpetion extends Exception {
	private static final long serialVersionUID = -6217293732797352797L;

	public CacheInitExcpetion(String message){
		super(message);
	}
}
