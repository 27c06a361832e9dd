/*
 * Checks bean-level features on the shared booted app: service interceptors and annotation
 * handlers, action interceptors, override and proxy beans, the object factory, bigpipe dev mode,
 * the cache manager and the Velocity resolver's insertion handlers and cache directive. Several
 * checks read static counters or lists that other code also changes (TracedHandler.calls,
 * FruitCacheBuilder.builds, CacheEvents.events), so they compare against a value taken first.
 * Shared properties changed for one request are reset in finally.
 */
package com.prinetia.horn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.prinetia.horn.bean.annotation.HornBeanOverride;
import com.prinetia.horn.bean.annotation.HornBeanProperties;
import com.prinetia.horn.bean.handler.HornObjectFactory;
import com.prinetia.horn.bean.handler.StaticApplicationConext;
import com.prinetia.horn.bean.processor.OverrideBeanFactoryPostProcessor;
import com.prinetia.horn.bean.processor.PropertyConfigurerBeanFactoryPostProcessor;
import com.prinetia.horn.cache.CacheEntry;
import com.prinetia.horn.cache.CacheManager;
import com.prinetia.horn.cache.GenericCacheBuilder;
import com.prinetia.horn.servlet.DispatcherServlet;
import com.prinetia.horn.testapp.Catalog;
import com.prinetia.horn.testapp.CacheEvents;
import com.prinetia.horn.testapp.ChannelHub;
import com.prinetia.horn.testapp.CountingCatalog;
import com.prinetia.horn.testapp.Fruit;
import com.prinetia.horn.testapp.FruitCacheBuilder;
import com.prinetia.horn.testapp.GreetingService;
import com.prinetia.horn.testapp.PlainPricing;
import com.prinetia.horn.testapp.Pricing;
import com.prinetia.horn.testapp.TracedHandler;
import com.prinetia.horn.utils.cache.MemoryCompactCache;
import com.prinetia.horn.view.velocity.VelocityViewResolver;

import java.io.StringWriter;
import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.app.event.ReferenceInsertionEventHandler;
import org.junit.Test;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.context.support.GenericApplicationContext;

public class BeansTest extends HornTestSupport {

	@Test
	public void serviceCallsRunThroughInterceptorsAndAnnotationHandlers() {
		GreetingService service = context.getBean("greetingServiceImpl", GreetingService.class);
		assertEquals("hello ann", service.greet("ann"));
		// The interceptors are listed outer then inner, yet inner's suffix comes first.
		// OuterServiceInterceptor has order USER_DEFINITION_MIN and InnerServiceInterceptor
		// USER_DEFINITION_MAX, and each appends after calling down the chain, so the one nearer
		// the method appends first.
		assertEquals("ann|inner|outer", service.ordered("ann"));
		// AnsweredHandler answers in place of the method, which would otherwise return "ran ann".
		assertEquals("answered ann", service.answered("ann"));
		// The counter is static and shared with other tests, so it is read before the call and
		// checked by difference. The body still runs, since the result is "ran ann".
		int calls = TracedHandler.calls;
		assertEquals("ran ann", service.traced("ann"));
		assertEquals(calls + 1, TracedHandler.calls);
	}

	@Test
	public void actionInterceptorRunsUnlessExcluded() throws Exception {
		// The header is expected on data, which carries no @HornInterceptor. It is not expected on
		// feed, whose @HornInterceptor lists HeaderActionInterceptor.
		assertEquals("yes", get("/shop/data.json").getHeader("X-Intercepted"));
		assertNull(get("/shop/feed.xml").getHeader("X-Intercepted"));
	}

	@Test
	public void overrideReplacesTheBeansOfItsClass() {
		// DiscountPricing overrides PlainPricing, so the "pricing" bean turns 10 into 9.
		assertEquals(9, context.getBean("pricing", Pricing.class).price(10));
		// a bean made by a factory method has no class name of its own
		assertEquals(9, context.getBean("tenPriced"));
	}

	/**
	 * Implements no interface, so a subclass of it cannot stand in for PlainPricing's Pricing.
	 */
	public static class Unrelated {
	}

	/**
	 * Names PlainPricing as its target but implements none of Pricing's interfaces, which the
	 * override processor must reject.
	 */
	@HornBeanOverride(override = PlainPricing.class)
	public static class BadOverride extends Unrelated {
	}

	@Test
	public void overrideWithoutTheInterfacesStopsTheStart() {
		// A separate context holding just these two beans and the override processor, so the
		// failure leaves the shared app alone.
		GenericApplicationContext app = new GenericApplicationContext();
		app.registerBeanDefinition("pricing", new RootBeanDefinition(PlainPricing.class));
		app.registerBeanDefinition("badOverride", new RootBeanDefinition(BadOverride.class));
		app.addBeanFactoryPostProcessor(new OverrideBeanFactoryPostProcessor());
		try {
			// refresh runs the post-processor, which must throw; reaching fail() means the bad
			// override was accepted.
			app.refresh();
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().contains("must implements the same interface"));
		}
	}

	@Test
	public void proxiesReceiveTheirTargets() {
		Catalog catalog = context.getBean("catalogImpl", Catalog.class);
		// CatalogImpl's @HornBeanProxy puts CountingCatalog in front, so find returns the target's
		// "item 7" plus the proxy's call count.
		assertTrue(catalog instanceof CountingCatalog);
		assertEquals("item 7 (1)", catalog.find("7"));
		// ChannelHub receives the Channel beans it proxies as a map and copies it into a TreeMap,
		// so the entries come out in key order.
		assertEquals("mailChannel=mail smsChannel=sms", context.getBean("channelHub", ChannelHub.class).name());
	}

	/**
	 * Not a bean. createBean fills link and timeout from the named properties, and cacheManager
	 * through its setter when dependencies are wired.
	 */
	public static class Settings {
		@HornBeanProperties("app.link")
		private String link;
		@HornBeanProperties("session.max.inactive.interval")
		private int timeout;
		private CacheManager cacheManager;

		public void setCacheManager(CacheManager cacheManager) {
			this.cacheManager = cacheManager;
		}

		// no bean has this name
		public void setTask(Runnable task) {
		}
	}

	@Test
	public void objectFactoryCreatesBeansWithPropertiesAndDependencies() {
		HornObjectFactory factory = StaticApplicationConext.getHornObjectFactory();
		// The static factory and the context's "hornObjectFactory" bean are the same object.
		assertSame(context.getBean("hornObjectFactory"), factory);
		// With true, setters are wired with matching beans; setTask has no bean to match and must
		// not stop creation.
		Settings settings = factory.createBean(Settings.class, true);
		assertEquals("/shop", settings.link);
		// timeout is an int, so the property's text must be converted to the number 600.
		assertEquals(600, settings.timeout);
		assertSame(factory.getBean(CacheManager.class), settings.cacheManager);
		// With false, no setter is wired and cacheManager stays null.
		assertNull(factory.createBean(Settings.class, false).cacheManager);
		assertSame(context.getBean("fruitCacheBuilder"), factory.getBeansOfType(GenericCacheBuilder.class).get("fruitCacheBuilder"));
	}

	@Test
	public void bigpipeWidgetErrorIsPrintedInDevMode() throws Exception {
		// These are the live properties the app reads, so dev mode is switched on for one request
		// and set back to false in finally for the other tests.
		Properties properties = context.getBean(PropertyConfigurerBeanFactoryPostProcessor.class).getProperties();
		DispatcherServlet bigpipe = dispatcher(null, "BIGPIPLE");
		String devPage;
		try {
			properties.setProperty("system.dev.mode", "true");
			devPage = send(request("GET", "/shop/trouble.htm"), bigpipe).getContentAsString();
		} finally {
			properties.setProperty("system.dev.mode", "false");
		}
		// In dev mode the UnsupportedOperationException thrown by ShopController.broken is printed
		// into the page; with dev mode off its message must not appear.
		assertTrue(devPage.contains("java.lang.UnsupportedOperationException: broken widget"));
		assertFalse(send(request("GET", "/shop/trouble.htm"), bigpipe).getContentAsString().contains("broken widget"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void cacheManagerBuildsRebuildsAndTells() {
		CacheManager caches = context.getBean("cacheManager", CacheManager.class);
		assertTrue(caches.hasCache("fruits"));
		assertFalse(caches.hasCache("nuts"));
		assertArrayEquals(new String[] { "fruits" }, caches.getCacheNames());
		// FruitCacheBuilder supplies two entries, apple and pear.
		assertEquals(2, caches.getDatas("fruits").size());

		int builds = FruitCacheBuilder.builds;
		// After reBuild with true the build count is unchanged until the next getData, which
		// raises it by one, so the build waits for the first read.
		caches.reBuild("fruits", true);
		assertEquals(builds, FruitCacheBuilder.builds);
		assertEquals("pear", caches.getData("fruits", "pear").getKey());
		assertEquals(builds + 1, FruitCacheBuilder.builds);

		// Rebuilding from a given list replaces the whole content, so apple is gone and only fig
		// remains.
		caches.reBuild("fruits", Arrays.<CacheEntry> asList(new Fruit("fig")));
		assertNull(caches.getData("fruits", "apple"));
		// fig already exists, so the refresh notice names the old entry: "refreshed fig over fig".
		caches.refreshData("fruits", "fig", new Fruit("fig"));
		assertEquals("fig", caches.removeData("fruits", "fig").getKey());
		assertEquals(Collections.emptyList(), caches.getDatas("fruits"));
		// "built" comes from startup, and each of the two reBuild calls adds "rebuilt fruits". The
		// refresh and the remove follow in call order.
		assertEquals(Arrays.asList("built", "rebuilt fruits", "rebuilt fruits", "refreshed fig over fig", "removed fig"),
				CacheEvents.events);
	}

	/**
	 * Renders the template text with $shout set to "tea" and $ticker to the given object, and
	 * returns the output.
	 */
	private static String evaluate(VelocityEngine engine, String template, Object ticker) {
		VelocityContext velocityContext = new VelocityContext();
		velocityContext.put("shout", "tea");
		velocityContext.put("ticker", ticker);
		StringWriter writer = new StringWriter();
		engine.evaluate(velocityContext, writer, "test", template);
		return writer.toString();
	}

	/**
	 * Wraps every inserted value in single quotes, whatever the reference.
	 */
	public static class Quoting implements ReferenceInsertionEventHandler {
		public Object referenceInsert(String reference, Object value) {
			return "'" + value + "'";
		}
	}

	@Test
	public void referenceInsertionsApplyInOrder() throws Exception {
		VelocityEngine engine = context.getBean(VelocityViewResolver.class).getVelocityEngine();
		// Both references hold "tea" but only $shout comes out as "[TEA]", so the resolver's own
		// handling depends on the reference, not only on its value.
		assertEquals("[TEA] tea", evaluate(engine, "$shout $ticker", "tea"));

		// A fresh resolver with Quoting added. "'[TEA]'" shows the uppercase step runs before
		// Quoting, and Quoting then wraps both values.
		VelocityViewResolver quoting = new VelocityViewResolver();
		quoting.setUserDirective(null);
		quoting.setTemplateEncoding("UTF-8");
		quoting.setOutputEncoding("UTF-8");
		quoting.setEventhandlerReferenceinsertionClass(Quoting.class.getName());
		quoting.afterPropertiesSet();
		assertEquals("'[TEA]' 'tea'", evaluate(quoting.getVelocityEngine(), "$shout $ticker", "tea"));
	}

	/**
	 * Counts calls to next, so the output shows how many times a template body actually ran.
	 */
	public static class Ticker {
		private int ticks;

		public int next() {
			return ++ticks;
		}
	}

	@Test
	public void cacheDirectiveRendersOnceUnlessDevMode() throws Exception {
		VelocityEngine engine = context.getBean(VelocityViewResolver.class).getVelocityEngine();
		Ticker ticker = new Ticker();
		assertEquals("1", evaluate(engine, "#cache('tick')$ticker.next()#end", ticker));
		// The second render prints the cached "1" without calling next again.
		assertEquals("1", evaluate(engine, "#cache('tick')$ticker.next()#end", ticker));

		// A resolver with its own directive cache and dev mode on, sharing the same ticker.
		VelocityViewResolver devResolver = new VelocityViewResolver();
		devResolver.setUserDirective(null);
		devResolver.setTemplateEncoding("UTF-8");
		devResolver.setOutputEncoding("UTF-8");
		devResolver.setDirecitiveCacheProvider(new MemoryCompactCache<String, String>());
		devResolver.setDirecitiveCacheDevMode("true");
		devResolver.afterPropertiesSet();
		// In dev mode the body runs on every render, so the count continues 2, then 3.
		assertEquals("2", evaluate(devResolver.getVelocityEngine(), "#cache('tick')$ticker.next()#end", ticker));
		assertEquals("3", evaluate(devResolver.getVelocityEngine(), "#cache('tick')$ticker.next()#end", ticker));
	}
}
