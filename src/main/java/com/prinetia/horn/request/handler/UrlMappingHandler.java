/*
 * Declares how a request path, with its screen mode and return type, is handled into a
 * ModelAndView, possibly failing with ServletException.
 */
package com.prinetia.horn.request.handler;

import com.prinetia.horn.action.ReturnType;
import com.prinetia.horn.action.ScreenMode;
import com.prinetia.horn.view.ModelAndView;

import javax.servlet.ServletException;

public interface UrlMappingHandler {

    ModelAndView process(String path, ScreenMode screenMode, ReturnType returnType) throws ServletException;

}
