/*
 * Declares fetching a HornHttpSession, with a flag choosing whether one may be created.
 */
package com.prinetia.horn.request.session;

public interface HornSessionManager {

	HornHttpSession getSession(boolean isCreate);

}
