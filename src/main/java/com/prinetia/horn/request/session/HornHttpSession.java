/*
 * Extends the servlet HttpSession with an assignable id and an explicit commit step.
 */
package com.prinetia.horn.request.session;

import javax.servlet.http.HttpSession;

public interface HornHttpSession extends HttpSession {

	void setId(String id);

	void commit();

}
