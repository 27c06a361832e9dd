/*
 * Actions under /shop that the dispatch and bean tests call. Each puts a few values into the
 * model, returns a string for the dispatcher to act on, or throws. order accepts only POST, and
 * bind takes every kind of argument the binder fills. go returns its "to" parameter so a test can
 * choose a redirect, a forward or plain text. broken and fail always throw.
 */
package com.prinetia.horn.testapp;

import com.prinetia.horn.action.HornController;
import com.prinetia.horn.action.HornRequestMapping;
import com.prinetia.horn.action.HornRequestParam;
import com.prinetia.horn.interceptor.HornInterceptor;
import com.prinetia.horn.request.RequestType;

import java.util.Date;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.ui.ModelMap;

@HornController
@HornRequestMapping("/shop")
public class ShopController {

	/**
	 * Bound from item.* and item[i].* parameters. count is an Integer so a missing value stays
	 * null, while gift defaults to false.
	 */
	public static class Item {
		private String name;
		private Integer count;
		private boolean gift;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public Integer getCount() {
			return count;
		}

		public void setCount(Integer count) {
			this.count = count;
		}

		public boolean isGift() {
			return gift;
		}

		public void setGift(boolean gift) {
			this.gift = gift;
		}
	}

	@HornRequestMapping("/page")
	public void page(ModelMap model) {
		model.put("title", "Shop");
	}

	@HornRequestMapping("/side")
	public void side(ModelMap model) {
		model.put("side", "news");
	}

	@HornRequestMapping("/broken")
	public void broken() {
		// Always throws; its message appears in the trouble page when dev mode is on.
		throw new UnsupportedOperationException("broken widget");
	}

	@HornRequestMapping("/trouble")
	public void trouble() {
	}

	@HornRequestMapping(value = "/order", request = RequestType.POST)
	public void order(ModelMap model) {
		model.put("ordered", true);
	}

	@HornRequestMapping("/bind")
	public void bind(HttpServletRequest request, HttpServletResponse response, ModelMap model,
			Map<String, String> all, @HornRequestParam(name = "who") String who, String string, Item item,
			Item[] items, @HornRequestParam(name = "tags") String[] tags) {
		// True when who equals the request's own parameter, and also when there is none, since who
		// then came from an attribute.
		model.put("sameRequest", request.getParameter("who") == null || request.getParameter("who").equals(who));
		model.put("response", response != null);
		model.put("all", all.get("item.name"));
		model.put("who", who);
		model.put("string", string);
		model.put("item", item);
		model.put("items", items);
		model.put("tags", tags);
	}

	@HornRequestMapping("/data")
	public void data(ModelMap model) {
		model.put("name", "tea");
		// Date(0) is the epoch, so the formatted output is fixed.
		model.put("when", new Date(0));
	}

	@HornRequestMapping("/feed")
	@HornInterceptor(interceptors = HeaderActionInterceptor.class)
	public void feed(ModelMap model) {
		model.put("name", "tea");
	}

	@HornRequestMapping("/go")
	public String go(HttpServletRequest request) {
		// Returns null when "to" is missing. Tests send plain text or values beginning "Redirect:"
		// or "Forward:".
		return request.getParameter("to");
	}

	@HornRequestMapping("/fail")
	public String fail(HttpServletRequest request) {
		// handled chooses the exception: IllegalStateException is turned into an error result,
		// while IllegalArgumentException reaches the caller.
		if (request.getParameter("handled") != null) {
			throw new IllegalStateException("out of stock");
		}
		throw new IllegalArgumentException("no such item");
	}
}
