/*
 * Binds a lookup index and a bean name to a reflected method and its parameter descriptors. The
 * constructor sets all fields and no setters exist. The class and the action flag both come from
 * the method's declaring class.
 */
package com.prinetia.horn.bean;

import com.prinetia.horn.action.HornController;
import com.prinetia.horn.action.ParamConext;

import java.lang.reflect.Method;

public class RequestMapping {

	private ParamConext[] params;

	private Method method;
	
	private String beanName;
	
	private String  index;
	
	public String getIndex() {
		return index;
	}
	
	public String getBeanName() {
		return beanName;
	}
	
	/**
	 * True only when the declaring class has HornController; a null method throws
	 * NullPointerException.
	 */
	public boolean isAction(){
		return method.getDeclaringClass().isAnnotationPresent(HornController.class );
	}
	
	public RequestMapping(String index,ParamConext[] params,Method method,String beanName){
		this.index=index;
		this.params=params;
		this.method=method;
		this.beanName=beanName;
	}

	public Class<?> getClassName(){
		return  method.getDeclaringClass();
	}
	
	public Method getMethod() {
		return method;
	}
	public ParamConext[] getParams() {
		return params;
	}

}
