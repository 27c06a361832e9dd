/*
 * A checked exception, since it extends Exception; getErrorInfo returns the same text as
 * getMessage.
 */
package com.prinetia.horn.bean;

public class BeanRuntimeException extends Exception {

	private static final long	serialVersionUID	= -1383573989006146349L;

	public BeanRuntimeException(String errorInfo) {
		super(errorInfo);
	}

	public String getErrorInfo() {
		return super.getMessage();
	}

	/**
	 * With only a cause given, the message is the cause's toString(), as Throwable(Throwable) sets
	 * it.
	 */
	public BeanRuntimeException(Exception e) {
		super(e);
	}

	public BeanRuntimeException(String errorInfo, Exception e) {
		super(errorInfo, e);
	}


}
