/*
 * Sends requests through the shared filter and servlet and checks what the dispatcher returns. The
 * checks cover routing by path and HTTP method, argument binding, layout, widget and bigpipe
 * pages, JSON and XML views, redirects and forwards, suffix remapping and result handlers. Other
 * tests cover the app properties, loading a config list named in a system property, and closing
 * the context when the app stops. Tests that change JVM-wide or static state put it back in
 * finally.
 */
package com.prinetia.horn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.prinetia.horn.bean.handler.StaticApplicationConext;
import com.prinetia.horn.bean.processor.PropertyConfigurerBeanFactoryPostProcessor;
import com.prinetia.horn.bean.processor.StaticBeanPostProcessor;
import com.prinetia.horn.listener.AppInitListener;
import com.prinetia.horn.servlet.DispatcherServlet;
import com.prinetia.horn.view.ModelAndView;
import com.prinetia.horn.view.json.JsonView;

import java.io.IOException;
import java.util.Properties;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletException;

import org.junit.Test;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;
import org.springframework.ui.ModelMap;

public class DispatchTest extends HornTestSupport {

	@Test
	public void actionIsFoundByUrlAndMethod() throws Exception {
		assertEquals("{\"ordered\":true}", send(request("POST", "/shop/order.json")).getContentAsString());
		// order is POST only, so a GET of its path gets 404, like a path with no action.
		assertEquals(404, get("/shop/order.json").getStatus());
		assertEquals(404, get("/shop/nothing.htm").getStatus());
	}

	@Test
	public void argumentsAreBound() throws Exception {
		// Parameters bind by name. item.x binds to an Item, item[i].x to an Item[] and tags[i] to
		// a String[], and the Map receives every parameter under its raw name.
		MockHttpServletRequest request = request("GET", "/shop/bind.json", "who=ann", "string=text", "item.name=tea",
				"item.count=2", "item.gift=true", "item[0].name=cup", "item[0].count=1", "item[1].name=mug", "tags[0]=a",
				"tags[1]=b");
		// The second item sent no count, so its Integer stays null while the boolean gift defaults
		// to false.
		assertEquals("{\"sameRequest\":true,\"response\":true,\"all\":\"tea\","
				+ "\"who\":\"ann\",\"string\":\"text\",\"item\":{\"count\":2,\"gift\":true,\"name\":\"tea\"},"
				+ "\"items\":[{\"count\":1,\"gift\":false,\"name\":\"cup\"},{\"count\":null,\"gift\":false,\"name\":\"mug\"}],"
				+ "\"tags\":[\"a\",\"b\"]}", send(request).getContentAsString());

		request = request("GET", "/shop/bind.json");
		request.setAttribute("who", "attribute");
		// With no parameters, who falls back to the request attribute and the other arguments are
		// null. sameRequest stays true because the request has no who parameter.
		assertEquals("{\"sameRequest\":true,\"response\":true,\"all\":null,\"who\":\"attribute\",\"string\":null,"
				+ "\"item\":null,\"items\":null,\"tags\":null}", send(request).getContentAsString());
	}

	@Test
	public void layoutPageWithWidgetAndContain() throws Exception {
		MockHttpServletResponse response = get("/shop/page.htm");
		// The expected text joins the shop layout, the screen, the side widget and the contained
		// part; /home.htm uses a layout without the class.
		assertEquals("<html><body class=\"shop\"><h1>Shop</h1><aside>news</aside><p>part of Shop</p>\n\n</body></html>\n",
				response.getContentAsString());
		assertEquals("<html><body><h1>Home</h1>\n</body></html>\n", get("/home.htm").getContentAsString());
	}

	@Test
	public void widgetAloneAndAsJavaScript() throws Exception {
		// With _2T_=w the widget is sent alone as HTML. With W the content comes without layout
		// and with "/" escaped as "\/" for use inside JavaScript.
		assertEquals("<aside>news</aside>\n", get("/shop/side.htm", "_2T_=w").getContentAsString());
		assertEquals("<h1>Home<\\/h1>", get("/home.htm", "_2T_=W").getContentAsString());
	}

	@Test
	public void failingWidgetFailsThePageAndSendsNothing() throws Exception {
		// The response is passed in so it can be read after the exception; nothing may have been
		// written to it when the widget fails.
		MockHttpServletResponse response = new MockHttpServletResponse();
		try {
			send(request("GET", "/shop/trouble.htm"), servlet, response);
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getCause() instanceof IOException);
		}
		assertEquals("", response.getContentAsString());
	}

	@Test
	public void bigpipeSendsLayoutThenScreenAndWidgets() throws Exception {
		DispatcherServlet bigpipe = dispatcher(null, "BIGPIPLE");
		// Bigpipe first sends the layout with an empty screen_content div. A script then fills
		// that div with the screen, and another fills each widget placeholder such as _shop_side.
		assertEquals("<html><body class=\"shop\"><div id=\"screen_content\"></div></body></html>\n"
				+ "<script type=\"text/javascript\">$.horn.renderHtml('screen_content','<h1>Shop<\\/h1><div id=\\\"_shop_side\\\"><\\/div><p>part of Shop<\\/p>');</script>"
				+ "<script type=\"text/javascript\">$.horn.renderHtml('_shop_side','<aside>news<\\/aside>');</script>",
				send(request("GET", "/shop/page.htm"), bigpipe).getContentAsString());
	}

	@Test
	public void json() throws Exception {
		MockHttpServletResponse response = get("/shop/data.json");
		// The Date is written as formatted text, not as a number.
		assertEquals("{\"name\":\"tea\",\"when\":\"1970-01-01 00:00:00\"}", response.getContentAsString());
		assertTrue(response.getContentType().startsWith("application/json"));

		// a view rendered straight to the container's response
		ModelAndView modelAndView = new ModelAndView();
		modelAndView.setView(new JsonView());
		// No model is set here, and rendering must still not throw.
		modelAndView.render(new MockHttpServletResponse());
		response = new MockHttpServletResponse();
		// The é checks that a non-ASCII character comes through the JSON view intact.
		new JsonView().render(new ModelMap("name", "th\u00e9"), response);
		assertEquals("{\"name\":\"th\u00e9\"}", response.getContentAsString());
	}

	@Test
	public void xmlFromTemplateOrModel() throws Exception {
		assertEquals("<feed><name>tea</name></feed>\n", get("/shop/feed.xml").getContentAsString());
		// feed.xml comes from a template, while data.xml serialises the ModelMap itself, so its
		// root element is the map's class name.
		assertEquals("<org.springframework.ui.ModelMap>\n  <name>tea</name>\n  <when>1970-01-01 00:00:00.0 UTC</when>\n"
				+ "</org.springframework.ui.ModelMap>", get("/shop/data.xml").getContentAsString());
	}

	@Test
	public void redirectAndForward() throws Exception {
		// For .htm a returned "Redirect:" string redirects. For .json the same string becomes a
		// model entry keyed by the prefix.
		assertEquals("/shop/page.htm", get("/shop/go.htm", "to=Redirect:/shop/page.htm").getRedirectedUrl());
		assertEquals("{\"Redirect:\":\"/shop/page.htm\"}",
				get("/shop/go.json", "to=Redirect:/shop/page.htm").getContentAsString());
		// "Forward:" renders the target within the same request, so the output equals the target
		// page's own.
		assertEquals(get("/shop/page.htm").getContentAsString(),
				get("/shop/go.htm", "to=Forward:/shop/page.htm").getContentAsString());
	}

	@Test
	public void retMappingMapsAnotherSuffix() throws Exception {
		// The retMapping "do=json" makes a .do request answer as .json would.
		assertEquals("{\"name\":\"tea\",\"when\":\"1970-01-01 00:00:00\"}",
				send(request("GET", "/shop/data.do"), dispatcher("do=json", null)).getContentAsString());
	}

	@Test
	public void resultProcessHandlerTransformsResultsAndErrors() throws Exception {
		// The result handler wraps a plain string result as {"result":...}. handled=1 throws an
		// IllegalStateException that comes back as an error object.
		assertEquals("{\"result\":\"plain\"}", get("/shop/go.json", "to=plain").getContentAsString());
		assertEquals("{\"error\":\"out of stock\"}", get("/shop/fail.json", "handled=1").getContentAsString());
		try {
			get("/shop/fail.json");
			fail();
		} catch (ServletException e) {
			// Without handled the IllegalArgumentException is not handled and reaches the caller
			// inside a ServletException.
			assertEquals("no such item", e.getRootCause().getMessage());
		}
	}

	@Test
	public void appPropertiesGetWebRootAndContextPath() {
		Properties properties = context.getBean(PropertyConfigurerBeanFactoryPostProcessor.class).getProperties();
		// app.home is the web root's real path plus "/data".
		assertEquals(servletContext.getRealPath("/") + "/data", properties.getProperty("app.home"));
		assertEquals("/shop", properties.getProperty("app.link"));
	}

	@Test
	public void configListIsReadFromTheClasspath() throws Exception {
		// The system property is JVM-wide, so its value is saved and put back in finally.
		String configs = System.getProperty(AppInitListener.CONFIG_LOCATION_PARAM);
		PropertyConfigurerBeanFactoryPostProcessor configurer = new PropertyConfigurerBeanFactoryPostProcessor();
		try {
			System.setProperty(AppInitListener.CONFIG_LOCATION_PARAM, "horn-test.properties, simplelogger.properties");
			// The list is read from the system property during setResourceLoader.
			// afterPropertiesSet then loads both files even though the property has already been
			// restored.
			configurer.setResourceLoader(context);
		} finally {
			System.setProperty(AppInitListener.CONFIG_LOCATION_PARAM, configs);
		}
		configurer.afterPropertiesSet();
		assertEquals("LAYOUT", configurer.getProperties().getProperty("horn.output.mode"));
		assertEquals("warn", configurer.getProperties().getProperty("org.slf4j.simpleLogger.defaultLogLevel"));
	}

	@Test
	public void stoppingTheAppClosesItsContext() {
		// A separate servlet context and listener, so closing the context leaves the shared app
		// running.
		MockServletContext app = new MockServletContext();
		app.addInitParameter(AppInitListener.CONFIG_LOCATION_PARAM, "horn-test.properties");
		AppInitListener listener = new AppInitListener();
		listener.contextInitialized(new ServletContextEvent(app));
		try {
			listener.contextDestroyed(new ServletContextEvent(app));
			assertFalse(((ConfigurableApplicationContext) app.getAttribute(AppInitListener.HORN_APPLICATION_CONTEXT)).isActive());
		} finally {
			// horn's static object factory goes back to the shared test app
			context.getBean(StaticBeanPostProcessor.class).postProcessBeforeInitialization(
					context.getBean(StaticApplicationConext.class), "staticApplicationConext");
		}
	}
}
