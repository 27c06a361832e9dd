/*
 * Starts horn once per JVM the way a container would: a mock servlet context with two config
 * locations, the app-init listener, the request-context filter and a default dispatcher servlet.
 * All of these are kept in static fields shared by every test class. The helpers build requests,
 * create dispatchers with other settings, pass a request through the filter into a servlet and
 * work out which cookies a browser would keep.
 */
package com.prinetia.horn;

import com.prinetia.horn.bean.processor.PropertyConfigurerBeanFactoryPostProcessor;
import com.prinetia.horn.filter.RequestContextFilter;
import com.prinetia.horn.listener.AppInitListener;
import com.prinetia.horn.servlet.DispatcherServlet;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;

import org.junit.BeforeClass;
import org.springframework.context.ApplicationContext;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;

/**
 * Boots horn once per test run as a servlet container does, and sends requests through its filter and servlet.
 */
public abstract class HornTestSupport {

	protected static MockServletContext servletContext;

	protected static ApplicationContext context;

	private static RequestContextFilter filter;

	protected static DispatcherServlet servlet;

	@BeforeClass
	public static synchronized void boot() throws Exception {
		// boot runs once per test class, so later classes reuse the first app. synchronized keeps
		// two classes from booting at once.
		if (context != null) {
			return;
		}
		servletContext = new MockServletContext();
		servletContext.addInitParameter(AppInitListener.CONFIG_LOCATION_PARAM, "horn-test.properties");
		servletContext.addInitParameter(AppInitListener.CONTEXT_CONFIG_LOCATION, "horn-test-context.xml");
		new AppInitListener().contextInitialized(new ServletContextEvent(servletContext));
		// The listener leaves the Spring context in a servlet-context attribute, and the tests
		// take it from there.
		context = (ApplicationContext) servletContext.getAttribute(AppInitListener.HORN_APPLICATION_CONTEXT);
		filter = new RequestContextFilter();
		filter.init(new MockFilterConfig(servletContext));
		// dispatcher() reads the properties bean from context, so it runs after the listener.
		servlet = dispatcher(null, null);
	}

	/** A DispatcherServlet with the init parameter retMapping and, when not null, another horn.output.mode. */
	protected static DispatcherServlet dispatcher(String retMapping, String outputMode) throws ServletException {
		MockServletConfig config = new MockServletConfig(servletContext);
		if (retMapping != null) {
			config.addInitParameter("retMapping", retMapping);
		}
		// The shared properties are changed only around init and restored in finally. The new
		// servlet gets the mode it saw at init, while every other servlet keeps the default.
		Properties properties = context.getBean(PropertyConfigurerBeanFactoryPostProcessor.class).getProperties();
		String defaultMode = properties.getProperty("horn.output.mode");
		DispatcherServlet dispatcherServlet = new DispatcherServlet();
		try {
			if (outputMode != null) {
				properties.setProperty("horn.output.mode", outputMode);
			}
			dispatcherServlet.init(config);
		} finally {
			properties.setProperty("horn.output.mode", defaultMode);
		}
		return dispatcherServlet;
	}

	/** A request for the path, with name=value parameters. */
	protected static MockHttpServletRequest request(String method, String path, String... params) {
		MockHttpServletRequest request = new MockHttpServletRequest(servletContext, method, path);
		// The servlet path is set to the whole path, with no context path in front.
		request.setServletPath(path);
		for (String param : params) {
			// Each param is split at its first "=", so "to=Redirect:/shop/page.htm" gives the name
			// "to". A param without "=" makes substring throw.
			request.addParameter(param.substring(0, param.indexOf('=')), param.substring(param.indexOf('=') + 1));
		}
		return request;
	}

	protected static MockHttpServletResponse send(MockHttpServletRequest request) throws Exception {
		return send(request, servlet, new MockHttpServletResponse());
	}

	protected static MockHttpServletResponse send(MockHttpServletRequest request, DispatcherServlet dispatcherServlet)
			throws Exception {
		return send(request, dispatcherServlet, new MockHttpServletResponse());
	}

	protected static MockHttpServletResponse send(MockHttpServletRequest request, final DispatcherServlet dispatcherServlet,
			MockHttpServletResponse response) throws Exception {
		// The chain's next step is the servlet, so each request passes through the request context
		// first.
		filter.doFilter(request, response, (req, res) -> dispatcherServlet.service(req, res));
		return response;
	}

	protected static MockHttpServletResponse get(String path, String... params) throws Exception {
		return send(request("GET", path, params));
	}

	/** The cookies that a browser keeps from the response: the last of each name, less those removed. */
	protected static Cookie[] cookies(MockHttpServletResponse response) {
		// A later cookie of the same name replaces the earlier one but keeps its first position.
		// For example, a cookie set and later cleared with max age 0 is dropped.
		Map<String, Cookie> kept = new LinkedHashMap<String, Cookie>();
		for (Cookie cookie : response.getCookies()) {
			kept.put(cookie.getName(), cookie);
		}
		kept.values().removeIf(cookie -> cookie.getMaxAge() == 0);
		return kept.values().toArray(new Cookie[0]);
	}
}
