/*
 * Marker subtype adding no members, so interceptors can be selected by type.
 */
package com.prinetia.horn.interceptor;

public interface ServiceInterceptor extends MethodInterceptor {

}
