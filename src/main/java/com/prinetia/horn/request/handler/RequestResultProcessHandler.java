package com.prinetia.horn.request.handler;

import com.prinetia.horn.action.ReturnType;

import org.springframework.ui.ModelMap;

/**
 * 请求返回值处理接口 例如 返回结果转换能力
 * 
 */
public interface RequestResultProcessHandler {

	/**
	 * 结果处理 包装
	 * 
	 * @param result  执行结果
	 * @param modelMap 返回参数列表
	 * @param returnType 返回类型
	 * @return
	 */
	Object processResult(Object result, ModelMap modelMap, ReturnType returnType);

	/**
	 * 异常处理
	 * 
	 * @param throwable 异常
	 * @param modelMap  返回参数列表
	 * @param returnType 返回类型
	 * @return
	 */
	Object processThrowable(Throwable throwable, ModelMap modelMap,
			ReturnType returnType);

}
