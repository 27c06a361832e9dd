/*
 * Defines a session attribute store that also carries an order, with a lifecycle of init, reads
 * and writes, then commit or invalidate; the constants are prefixed keys for session metadata.
 */
package com.prinetia.horn.request.session;

import com.prinetia.horn.utils.Order;

import java.util.Set;

public interface AttributeStore extends Order {

	static final String CREATION_TIME = "horn_creationTime";
	static final String SESSION_ID = "horn_sessionId";
	static final String LAST_ACCESSED_TIME = "horn_lastAccessedTime";

	void init();

	void commit();

	Object loadValue(String key);

	void setValue(String key, Object object);

	void invalidate();

	Set<String> getAttributeNames();

	boolean isMatch(String key);

	void setPath(String path);

	void setMaxInactiveInterval(int maxInactiveInterval);

}
