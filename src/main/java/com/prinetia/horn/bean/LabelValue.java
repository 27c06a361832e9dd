/*
 * Pairs a typed value with a string label.
 */
package com.prinetia.horn.bean;

public interface LabelValue<T>{
	
	public T getValue();
	
	public String getLabel();
	
}
