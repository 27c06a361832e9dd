/*
 * Declares the contract for turning an action's result or thrown error, with its screen mode and
 * return type, into a ModelAndView; implementations may rethrow any Throwable.
 */
package com.prinetia.horn.request.handler;

import com.prinetia.horn.action.ReturnType;
import com.prinetia.horn.action.ScreenMode;
import com.prinetia.horn.bean.AoRequestMapping;
import com.prinetia.horn.view.ModelAndView;

public interface ModelAndViewHandler {

	ModelAndView result2ModelAndView(AoRequestMapping aoRequestMapping,
			ScreenMode screenMode, ReturnType returnType, Object result,
			Throwable error) throws Throwable;

}
