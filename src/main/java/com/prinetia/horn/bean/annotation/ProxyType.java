/*
 * Two proxy kinds: BEAN and CLASS.
 */
package com.prinetia.horn.bean.annotation;

public enum ProxyType {
	
	BEAN,
	CLASS;
}
