/*
 * Request mapping for action methods: isAction is always true, so the request type and URL are
 * read from HornRequestMapping on the method and its declaring class. isLazyCommit reports whether
 * any parameter is the HTTP session. The layout path is simply stored.
 */
package com.prinetia.horn.bean;

import com.prinetia.horn.action.HornRequestMapping;
import com.prinetia.horn.action.ParamConext;
import com.prinetia.horn.action.ParamType;
import com.prinetia.horn.request.RequestType;

import java.lang.reflect.Method;

public class AoRequestMapping extends RequestMapping {

	private String layoutPath;
	
	public AoRequestMapping(String index,ParamConext[] params, Method method,
			String beanName) {
		super(index,params, method, beanName);
	}

	public boolean isAction() {
		return true;
	}
	
	/**
	 * Parameters are matched by name against ParamType.HTTP_SESSION.value(); null parameters or no
	 * match give false.
	 */
	public boolean isLazyCommit() {
		
		if(getParams()!=null){
			for(ParamConext paramContext:getParams()){
				if(ParamType.HTTP_SESSION.value().equals(paramContext.getName())){
					return true;
				}
			}
			return false;
		}else{
			return false;
		}
		
	}
	
	public  RequestType getRequestType(){
		if(isAction()){
			// The method must carry HornRequestMapping; otherwise getAnnotation returns null and
			// this call throws.
			return	getMethod().getAnnotation(HornRequestMapping.class).request();
		}
		return null;
	}

	public String getLayoutPath() {
		return layoutPath;
	}

	public void setLayoutPath(String layoutPath) {
		this.layoutPath = layoutPath;
	}
	
	/**
	 * A class value "user" and a method value "list" give "userlist", which becomes "/userlist";
	 * "/a" plus "/b" stays "/a/b".
	 */
	public String  getAoUrl(){
		if(isAction()){
			StringBuilder value = new StringBuilder();
			if(getMethod().getDeclaringClass().isAnnotationPresent(HornRequestMapping.class)){
				value.append(getMethod().getDeclaringClass().getAnnotation(HornRequestMapping.class).value());
			}
			value.append(getMethod().getAnnotation(HornRequestMapping.class).value());
			// An empty value also gets a leading slash, because indexOf returns -1.
			if(value.indexOf("/")!=0){
				value.insert(0, "/");
			}
			
			return value.toString();
		}else{
			return null;
		}
	}
	
}
