package com.prinetia.horn.testapp;

import com.prinetia.horn.action.ReturnType;
import com.prinetia.horn.request.handler.RequestResultProcessHandler;

import org.springframework.ui.ModelMap;

/**
 * Puts a JSON action's result into the model, and answers an IllegalStateException with its message.
 */
public class TestResultProcessHandler implements RequestResultProcessHandler {

	public Object processResult(Object result, ModelMap modelMap, ReturnType returnType) {
		// Non-JSON results and null results pass through and leave the model untouched.
		if (returnType == ReturnType.JSON && result != null) {
			modelMap.put("result", result);
		}
		return result;
	}

	public Object processThrowable(Throwable throwable, ModelMap modelMap, ReturnType returnType) {
		if (throwable instanceof IllegalStateException) {
			modelMap.put("error", throwable.getMessage());
			// Returns null instead of the throwable once its message is in the model; other
			// throwables come back unchanged.
			return null;
		}
		return throwable;
	}
}
