/*
 * Converts an action's outcome into a ModelAndView chosen by return type, always over the model
 * map of the current request context. An optional result-processing handler, looked up once in
 * afterPropertiesSet, first rewrites the result or error, and a Throwable coming out of that step
 * is rethrown rather than rendered. HTML and HTML2JS results can forward, redirect or go to a
 * resolved view, and HTML2JS wraps that view in an Html2JsView. JSON always uses the JSON view,
 * while XML prefers a resolved view and falls back to a fixed one.
 */
package com.prinetia.horn.request.handler;

import com.prinetia.horn.action.ReturnType;
import com.prinetia.horn.action.ScreenMode;
import com.prinetia.horn.bean.AoRequestMapping;
import com.prinetia.horn.bean.handler.HornObjectFactory;
import com.prinetia.horn.filter.RequestContextFilter;
import com.prinetia.horn.view.ModelAndView;
import com.prinetia.horn.view.View;
import com.prinetia.horn.view.ViewResolver;
import com.prinetia.horn.view.http.ForwardView;
import com.prinetia.horn.view.http.RedirectView;
import com.prinetia.horn.view.process.Html2JsView;

import java.util.Map;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.ui.ModelMap;

public class ModelAndViewHandlerImpl implements ModelAndViewHandler,
		InitializingBean {

	private View xmlView;

	private View jsonView;

	private ViewResolver xmlViewResolver;

	private ViewResolver viewResolver;

	private View redirectView;

	private ForwardView forwardView;

	private RequestResultProcessHandler resultProcessHandler;

	private HornObjectFactory hornObjectFactory;

	public void setXmlView(View xmlView) {
		this.xmlView = xmlView;
	}

	public void setHornObjectFactory(HornObjectFactory hornObjectFactory) {
		this.hornObjectFactory = hornObjectFactory;
	}

	public void setForwardView(ForwardView forwardView) {
		this.forwardView = forwardView;
	}

	public void setRedirectView(View redirectView) {
		this.redirectView = redirectView;
	}

	public void setXmlViewResolver(ViewResolver xmlViewResolver) {
		this.xmlViewResolver = xmlViewResolver;
	}

	public void setViewResolver(ViewResolver viewResolver) {
		this.viewResolver = viewResolver;
	}

	public void setJsonView(View jsonView) {
		this.jsonView = jsonView;
	}

	public ModelAndView result2ModelAndView(AoRequestMapping aoRequestMapping,
			ScreenMode screenMode, ReturnType returnType, Object result,
			Throwable error) throws Throwable {
		// The model map belongs to the current request context, so entries put or cleared here
		// change the model that the chosen view receives.
		ModelMap modelMap = RequestContextFilter.getCurrentRequestContext()
				.getModelMap();
		Object finalResult = null;
		// Without a result handler, the raw error or result passes through unchanged.
		if (error != null) {
			// 异常处理
			finalResult = (resultProcessHandler == null) ? error
					: resultProcessHandler.processThrowable(error, modelMap,
							returnType);
		} else {
			// 结果处理
			finalResult = (resultProcessHandler == null) ? result
					: resultProcessHandler.processResult(result, modelMap,
							returnType);
		}
		// A handler may keep the error or turn a result into a Throwable; either way it propagates
		// to the caller instead of being rendered.
		if (finalResult instanceof Throwable) {
			throw (Throwable) finalResult;
		}
		ModelAndView modelAndView = null;
		// Return types are compared by identity; any type other than HTML, HTML2JS, JSON or XML,
		// including null, ends in a RuntimeException naming the mapping's URL.
		if (ReturnType.HTML == returnType || ReturnType.HTML2JS == returnType) {
			// html or html2js
			if (finalResult instanceof String
					&& ((String) finalResult)
							.startsWith(ForwardView.FORWARD_KEY)) {
				// forward
				return forwardView.forward((String) finalResult, screenMode,
						returnType);
			}
			// Reached only when the result is not a forward string; forwards return early and so
			// are never wrapped for HTML2JS.
			View view = null;
			if (finalResult instanceof String
					&& ((String) finalResult)
							.startsWith(RedirectView.REDIRECT_KEY)) {
				// redirect
				modelMap.put(RedirectView.REDIRECT_KEY, finalResult);
				// The whole string, prefix included, goes into the model under the redirect key,
				// unlike the JSON branch, which strips the prefix.
				view = redirectView;
			} else {
				// common view
				view = viewResolver.resolveViewName(screenMode, aoRequestMapping);
			}
			// 扩展视图 可以直接转变成javascript!
			if (ReturnType.HTML2JS == returnType) {
				// Wrapping comes after the view is chosen, so redirect and resolved views are
				// wrapped alike.
				view = new Html2JsView(view);
			}
			modelAndView = new ModelAndView(view, modelMap);
		} else if (ReturnType.JSON == returnType) {
			// finalResult itself is used here only to detect a redirect; otherwise the model map
			// goes to the JSON view as is.
			if (finalResult instanceof String
					&& ((String) finalResult)
							.startsWith(RedirectView.REDIRECT_KEY)) {
				// redirect: 只保留跳转地址
				modelMap.clear();
				// A result of REDIRECT_KEY followed by "/home" stores just "/home", and it is the
				// only entry left after the clear.
				modelMap.put(RedirectView.REDIRECT_KEY,
						((String) finalResult).substring(RedirectView.REDIRECT_KEY
								.length()));
			}
			modelAndView = new ModelAndView(jsonView, modelMap);
		} else if (ReturnType.XML == returnType) {
			View view = xmlViewResolver.resolveViewName(screenMode,
					aoRequestMapping);
			// A null from the XML resolver means no specific view matched, so the default XML view
			// is used.
			if (view == null) {
				view = xmlView;
			}
			modelAndView = new ModelAndView(view, modelMap);
		} else {
			// other
			throw new RuntimeException(
					"can not process the aoRequestMapping-->"
							+ aoRequestMapping.getAoUrl() + " result!");
		}

		return modelAndView;
	}

	/**
	 * Runs after Spring sets the properties, so hornObjectFactory must be injected by then; the
	 * handler is fetched only if at least one bean of that type exists, otherwise it stays null
	 * and results pass straight through.
	 */
	public void afterPropertiesSet() throws Exception {
		Map<String, RequestResultProcessHandler> map = hornObjectFactory
				.getBeansOfType(RequestResultProcessHandler.class);
		if (map.size() > 0) {
			resultProcessHandler = hornObjectFactory.getBean(RequestResultProcessHandler.class);
		}
	}

}
