/*
 * Exercises session handling: visit keeps a per-session counter and reports the session's state,
 * peek reads it without writing, signin seeds it and redirects to peek, and leave invalidates the
 * session.
 */
package com.prinetia.horn.testapp;

import com.prinetia.horn.action.HornController;
import com.prinetia.horn.action.HornRequestMapping;
import com.prinetia.horn.action.HornRequestParam;
import com.prinetia.horn.action.ParamScope;
import com.prinetia.horn.request.session.ReadOnlyHttpSession;

import javax.servlet.http.HttpSession;

import org.springframework.ui.ModelMap;

@HornController
public class VisitController {

	@HornRequestMapping("/visit")
	public void visit(HttpSession session, ModelMap model) {
		Integer count = (Integer) session.getAttribute("count");
		// With no count yet this stores 1, otherwise the stored value plus one, so 3 becomes 4.
		session.setAttribute("count", count == null ? 1 : count + 1);
		model.put("count", session.getAttribute("count"));
		model.put("id", session.getId());
		model.put("isNew", session.isNew());
		model.put("created", session.getCreationTime() > 0);
	}

	@HornRequestMapping("/peek")
	public void peek(ReadOnlyHttpSession session,
			@HornRequestParam(name = "count", scope = ParamScope.SESSION_ATTRIBUTE) Integer count, ModelMap model) {
		// The read-only session may be null, so each lookup checks it before use.
		model.put("id", session == null ? null : session.getId());
		model.put("count", session == null ? null : session.getAttribute("count"));
		model.put("param", count);
	}

	@HornRequestMapping("/signin")
	public String signin(HttpSession session) {
		session.setAttribute("count", 7);
		return "Redirect:/peek.htm";
	}

	@HornRequestMapping("/leave")
	public void leave(HttpSession session) {
		session.invalidate();
	}
}
