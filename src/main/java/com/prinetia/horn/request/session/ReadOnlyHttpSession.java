/*
 * Session view exposing its id, timing and attributes, with no way to change them.
 */
package com.prinetia.horn.request.session;

import java.util.Enumeration;

/**
 * 只读的会话
 */
public interface ReadOnlyHttpSession {

	String getId();

	long getCreationTime();

	long getLastAccessedTime();

	boolean isNew();

	Object getAttribute(String key);

	Enumeration getAttributeNames();
}
