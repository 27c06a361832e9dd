/*
 * Serves three request paths, each filling the supplied ModelMap for the view: a greeting with
 * today's date, the current time, and a per-session visit counter kept in the HttpSession.
 */
package com.prinetia.example;

import com.prinetia.horn.action.HornController;
import com.prinetia.horn.action.HornRequestMapping;
import com.prinetia.horn.action.HornRequestParam;

import java.util.Date;

import javax.servlet.http.HttpSession;

import org.springframework.ui.ModelMap;

@HornController
public class HelloController {

	@HornRequestMapping("/hello")
	public void hello(ModelMap model, @HornRequestParam(name = "name") String name) {
		model.put("name", name == null ? "world" : name);
		model.put("today", new Date());
	}

	@HornRequestMapping("/clock")
	public void clock(ModelMap model) {
		model.put("now", new Date());
	}

	@HornRequestMapping("/visits")
	public void visits(HttpSession session, ModelMap model) {
		Integer count = (Integer) session.getAttribute("visits");
		// A missing attribute means the first visit, so counting starts at 1; a stored 2 becomes
		// 3.
		session.setAttribute("visits", count == null ? 1 : count + 1);
		model.put("visits", session.getAttribute("visits"));
	}
}
