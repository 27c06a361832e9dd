/*
 * Contract for async work: process an item, report success, and on failure return RETRY or GIVEUP,
 * within a retry limit.
 */
package com.prinetia.horn.async;

public interface AsyncProcessHandler<E,T> {

	public static int RETRY=0;
	
	public static int GIVEUP=1;
			
	public E process(T t) throws AsyncProcessException;
	
	public void processSucess(E e);

	public int processException(T t,AsyncProcessException e);
	
	public int getRetryTimes();
	
}
