/*
 * Resolves a request path to a registered mapping and turns the outcome of invoking it into a
 * ModelAndView. The public process method cuts the query string and extension off the path. It
 * looks the mapping up first under the ALL request type and then under the current request's
 * method, invokes it through the RequestMappingHandler, and hands the result or the caught error
 * to the ModelAndViewHandler. All three collaborators arrive through setters and must be set
 * before process is called.
 */
package com.prinetia.horn.request.handler;

import com.prinetia.horn.action.ReturnType;
import com.prinetia.horn.action.ScreenMode;
import com.prinetia.horn.bean.AoRequestMapping;
import com.prinetia.horn.bean.RequestMapping;
import com.prinetia.horn.bean.handler.RequestMappingHandler;
import com.prinetia.horn.bean.processor.RequestMappingContext;
import com.prinetia.horn.filter.RequestContextFilter;
import com.prinetia.horn.request.RequestType;
import com.prinetia.horn.view.ModelAndView;

import javax.servlet.ServletException;

public class UrlMappingHandlerImpl implements UrlMappingHandler {

    private ModelAndViewHandler modelAndViewHandler;

    private RequestMappingHandler requestMappingHandler;

    private RequestMappingContext requestMappingContext;

    public void setRequestMappingContext(RequestMappingContext requestMappingContext) {
        this.requestMappingContext = requestMappingContext;
    }

    public void setRequestMappingHandler(RequestMappingHandler requestMappingHandler) {
        this.requestMappingHandler = requestMappingHandler;
    }

    public void setModelAndViewHandler(ModelAndViewHandler modelAndViewHandler) {
        this.modelAndViewHandler = modelAndViewHandler;
    }

    /**
     * Any method other than GET, compared case-insensitively, is treated as POST; it reads the
     * request bound to the current thread by RequestContextFilter.
     */
    private RequestType getRequestMethod() {
        return RequestContextFilter.getCurrentRequestContext().getRequest()
                .getMethod().equalsIgnoreCase("GET") ? RequestType.GET
                : RequestType.POST;
    }

    /**
     * Example: "/user/list.htm?id=1" becomes "/user/list" and is looked up as
     * RequestType.ALL.value() + "/user/list", then with the request method's value as prefix. A
     * mapping registered for ALL therefore wins over a method-specific one. The remaining path
     * must contain a dot, or substring(0, -1) throws StringIndexOutOfBoundsException.
     */
    private AoRequestMapping getRequestMapping(String path) {
        if (path.indexOf("?") > 0) {
            path = path.split("\\?")[0];
        }
        path = path.substring(0, path.indexOf("."));
        RequestMapping requestMapping = requestMappingContext
                .getRequestMapping(RequestType.ALL.value() + path);
        if (requestMapping == null) {
            // 匹配Method
            requestMapping = requestMappingContext.getRequestMapping(getRequestMethod().value() + path);
            return (AoRequestMapping) requestMapping;
        }
        return (AoRequestMapping) requestMapping;
    }

    public ModelAndView process(String path, ScreenMode screenMode, ReturnType returnType) throws ServletException {
        AoRequestMapping aoRequestMapping = getRequestMapping(path);
        // Null means no mapping matched, and it is passed back to the caller unchanged.
        if (aoRequestMapping == null) {
            return null;
        }
        try {
            return process(aoRequestMapping, screenMode, returnType);
        } catch (Throwable e) {
            // Handler errors are already caught in the private process, so this mainly wraps
            // failures raised while building the view.
            throw new ServletException(e);
        }
    }

    private ModelAndView process(AoRequestMapping requestMapping,
                                 ScreenMode screenMode, ReturnType returnType) throws Throwable {
        Object result = null;
        Throwable error = null;
        try {
            // The error is kept instead of thrown so that result2ModelAndView decides how to
            // render a failed invocation.
            result = requestMappingHandler.invoke(requestMapping, null);
        } catch (Throwable e) {
            error = e;
        }

        // Lazy-commit mappings are rendered in LAYOUT mode instead of BIGPIPLE.
        if (ScreenMode.BIGPIPLE == screenMode && requestMapping.isLazyCommit()) {
            screenMode = ScreenMode.LAYOUT;
        }
        return modelAndViewHandler.result2ModelAndView(requestMapping,
                screenMode, returnType, result, error);
    }

}
