package com.prinetia.horn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.prinetia.horn.request.session.utils.JsonEncode;
import com.prinetia.horn.servlet.DispatcherServlet;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.Cookie;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class SessionTest extends HornTestSupport {

	/**
	 * The cookies stand for what a browser sends back.
	 */
	private static MockHttpServletResponse get(String path, Cookie[] cookies) throws Exception {
		MockHttpServletRequest request = request("GET", path);
		request.setCookies(cookies);
		return send(request);
	}

	private static JSONObject json(MockHttpServletResponse response) throws Exception {
		return JSON.parseObject(response.getContentAsString());
	}

	@Test
	public void attributesLastFromOneRequestToTheNext() throws Exception {
		MockHttpServletResponse first = get("/visit.json");
		JSONObject firstVisit = json(first);
		assertEquals(1, firstVisit.getIntValue("count"));
		assertTrue(firstVisit.getBooleanValue("isNew"));
		assertTrue(firstVisit.getBooleanValue("created"));

		// The session lives in the cookies, so sending them back gives the same id.
		JSONObject second = json(get("/visit.json", cookies(first)));
		assertEquals(2, second.getIntValue("count"));
		assertEquals(firstVisit.getString("id"), second.getString("id"));
		assertEquals(false, second.getBooleanValue("isNew"));

		// The first response's cookies still hold count 1, whatever later requests did.
		assertEquals("{\"id\":\"" + firstVisit.getString("id") + "\",\"count\":1,\"param\":1}",
				get("/peek.json", cookies(first)).getContentAsString());
	}

	@Test
	public void redirectKeepsTheSessionCookies() throws Exception {
		// Cookies added after the response is committed are dropped, as a container does, so the
		// session cookies must be set before the redirect is sent.
		MockHttpServletResponse redirect = new MockHttpServletResponse() {
			@Override
			public void addCookie(Cookie cookie) {
				if (!isCommitted()) {
					super.addCookie(cookie);
				}
			}
		};
		send(request("GET", "/signin.htm"), servlet, redirect);
		assertEquals("/peek.htm", redirect.getRedirectedUrl());
		assertEquals(2, cookies(redirect).length);
		assertEquals(7, json(get("/peek.json", cookies(redirect))).getIntValue("count"));
	}

	@Test
	public void invalidateEmptiesTheSession() throws Exception {
		MockHttpServletResponse visit = get("/visit.json");
		MockHttpServletResponse leave = get("/leave.json", cookies(visit));
		JSONObject after = json(get("/visit.json", cookies(leave)));
		assertEquals(1, after.getIntValue("count"));
		assertNotEquals(json(visit).getString("id"), after.getString("id"));
	}

	@Test
	public void timedOutSessionIsReplaced() throws Exception {
		Map<String, Object> stale = new HashMap<String, Object>();
		stale.put("horn_sessionId", "stale");
		// One second past the 600-second timeout.
		stale.put("horn_lastAccessedTime", String.valueOf(System.currentTimeMillis() - 601 * 1000L));
		Cookie[] cookies = { new Cookie("horn_session", new JsonEncode().encode(stale)),
				new Cookie("horn_attributes", new JsonEncode().encode(Collections.singletonMap("count", 5))) };
		JSONObject visit = json(get("/visit.json", cookies));
		assertNotEquals("stale", visit.getString("id"));
		assertTrue(visit.getBooleanValue("created"));
		assertTrue(visit.getBooleanValue("isNew"));
		assertEquals(1, visit.getIntValue("count"));
		// Stale cookies yield no attributes, even the count of 5 they carry.
		assertEquals("{\"id\":null,\"count\":null,\"param\":null}", get("/peek.json", cookies).getContentAsString());
	}

	@Test
	public void unreadableCookieStartsANewSession() throws Exception {
		// A horn_session value that cannot be read as JSON.
		JSONObject visit = json(get("/visit.json", new Cookie[] { new Cookie("horn_session", "not*json") }));
		assertEquals(1, visit.getIntValue("count"));
		assertTrue(visit.getBooleanValue("isNew"));
	}

	@Test
	public void bigpipeAnswersASessionActionInLayoutMode() throws Exception {
		DispatcherServlet bigpipe = dispatcher(null, "BIGPIPLE");
		MockHttpServletResponse response = send(request("GET", "/visit.htm"), bigpipe);
		assertEquals("<html><body><p>visit 1</p>\n</body></html>\n", response.getContentAsString());
		// The session cookies must still be set though the page is answered in layout mode.
		assertEquals(2, cookies(response).length);
	}
}
