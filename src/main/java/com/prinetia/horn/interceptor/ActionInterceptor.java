package com.prinetia.horn.interceptor;

/**
 * <code>ActionInterceptor</code> 对action处理过程的拦截器.
 */
public interface ActionInterceptor extends MethodInterceptor {

}
