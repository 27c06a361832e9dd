/*
 * Builds a new session object on every call, over the AttributeStore beans taken from
 * HornObjectFactory, sorted by DefaultComparator, initialised and given the manager's timeout. A
 * read returns the value from the first matching store that holds a non-null value, while a write
 * goes to every matching store. getSession treats the session as new when no store loaded an id,
 * checks expiry against the last accessed time, and then returns the session, regenerates it or
 * returns null. Stores persist nothing until commit, which stamps the last accessed time and
 * commits each store.
 */
package com.prinetia.horn.request.session;

import com.prinetia.horn.bean.handler.HornObjectFactory;
import com.prinetia.horn.filter.RequestContextFilter;
import com.prinetia.horn.request.session.utils.SessionIDGenerator;
import com.prinetia.horn.utils.DefaultComparator;
import com.prinetia.horn.utils.StringUtil;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSessionContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class HornSessionManagerImpl implements HornSessionManager {

	private static final Logger log = LoggerFactory
			.getLogger(HornSessionManagerImpl.class);

	/**
	 * In seconds; -1 turns off the expiry check in timeOut and is also handed to each store.
	 */
	private int maxInactiveInterval = -1; // 单位S

	private HornObjectFactory hornObjectFactory;

	private SessionIDGenerator sessionIDGenerator;

	public void setHornObjectFactory(HornObjectFactory hornObjectFactory) {
		this.hornObjectFactory = hornObjectFactory;
	}

	public void setMaxInactiveInterval(int maxInactiveInterval) {
		this.maxInactiveInterval = maxInactiveInterval;
	}

	public void setSessionIDGenerator(SessionIDGenerator sessionIDGenerator) {
		this.sessionIDGenerator = sessionIDGenerator;
	}

	/**
	 * A new HornSessionInternal is built each time, so the existing session state comes only from
	 * what the stores load in their init.
	 */
	public HornHttpSession getSession(boolean isCreate) {
		HornSessionInternal hornHttpSession = new HornSessionInternal();

		// A null or empty id means no store supplied one, so a fresh id and creation time are
		// written and isNew stays true.
		if (StringUtil.isEmpty(hornHttpSession.getId())) {
			// 新会话
			hornHttpSession.setId(sessionIDGenerator.generateSessionID());
			hornHttpSession.setAttribute(AttributeStore.CREATION_TIME, System.currentTimeMillis());
		} else {
			// 已有会话
			hornHttpSession.isNew = false;
		}
		if (hornHttpSession.isNew || !hornHttpSession.timeOut()) {
			// 新会话或未超时
			return hornHttpSession;
		} else {
			// 已有会话超时
			if (log.isDebugEnabled()) {
				log.debug("the session is time out! id ="
						+ hornHttpSession.getId());
			}
			// isValid must be set back to true after invalidate, because setId and setAttribute
			// call checkInvalid and would throw IllegalStateException.
			if (isCreate) {
				// 超时后需要建一个全新的session 返回
				hornHttpSession.invalidate();
				// Cleared so that names loaded for the expired session are not reported by the
				// regenerated one.
				hornHttpSession.attributeNames.clear();
				hornHttpSession.isValid = true;
				hornHttpSession.isNew = true;
				hornHttpSession.setId(sessionIDGenerator.generateSessionID());
				hornHttpSession.setAttribute(
						AttributeStore.CREATION_TIME,
						System.currentTimeMillis());
				return hornHttpSession;
			} else {
				// 直接返回null
				return null;
			}
		}
	}

	public final class HornSessionInternal implements HornHttpSession,
			ReadOnlyHttpSession {

		/**
		 * Holds the names reported by each store at construction plus every key later read with a
		 * non-null value or written; removing an attribute does not drop its name.
		 */
		Set<String> attributeNames = new HashSet<String>();

		TreeSet<AttributeStore> attributeStores = new TreeSet<AttributeStore>(
				new DefaultComparator());

		private boolean isNew = true;
		private boolean isValid = true;

		/**
		 * Uses the outer manager's factory, so setHornObjectFactory must be called before
		 * getSession. Each store is initialised before its timeout is set.
		 */
		public HornSessionInternal() {
			attributeStores.addAll(hornObjectFactory.getBeansOfType(
					AttributeStore.class).values());
			Iterator<AttributeStore> iterator = attributeStores.iterator();
			while (iterator.hasNext()) {
				AttributeStore attributeStore = iterator.next();
				attributeStore.init();
				attributeStore.setMaxInactiveInterval(maxInactiveInterval);
				attributeNames.addAll(attributeStore.getAttributeNames());
			}
		}

		/**
		 * The last accessed time is stamped only while the session is valid, but every store is
		 * committed even after invalidate.
		 */
		public void commit() {
			if (isValid) {
				setAttribute(AttributeStore.LAST_ACCESSED_TIME,
						System.currentTimeMillis());
			}
			Iterator<AttributeStore> iterator = attributeStores.iterator();
			while (iterator.hasNext()) {
				AttributeStore attributeStore = iterator.next();
				attributeStore.commit();
			}
		}

		public void setId(String id) {
			checkInvalid();
			setAttribute(AttributeStore.SESSION_ID, id);
		}

		public long getCreationTime() {
			checkInvalid();
			// Values may come back as strings (the cookie store saves String.valueOf), hence the
			// parse; a missing value gives 0.
			return getAttribute(AttributeStore.CREATION_TIME) == null ? 0
					: Long.parseLong(String.valueOf(getAttribute(AttributeStore.CREATION_TIME)));
		}

		public String getId() {
			checkInvalid();
			return (String) getAttribute(AttributeStore.SESSION_ID);
		}

		private void checkInvalid() {
			if (!this.isValid()) {
				throw new IllegalStateException(
						"horn session has been invalidated");
			}
		}

		private boolean isValid() {
			return this.isValid;
		}

		public long getLastAccessedTime() {
			checkInvalid();
			return getAttribute(AttributeStore.LAST_ACCESSED_TIME) == null ? 0
					: Long.parseLong(String.valueOf(getAttribute(AttributeStore.LAST_ACCESSED_TIME)));
		}

		public ServletContext getServletContext() {
			checkInvalid();
			if (RequestContextFilter.getCurrentRequestContext() == null) {
				return null;
			}
			return RequestContextFilter.getCurrentRequestContext()
					.getServletContext();
		}

		/**
		 * Ignored: the timeout is fixed by the manager.
		 */
		public void setMaxInactiveInterval(int interval) {
		}

		public int getMaxInactiveInterval() {
			return HornSessionManagerImpl.this.maxInactiveInterval;
		}

		public HttpSessionContext getSessionContext() {
			throw new UnsupportedOperationException(
					"No longer supported method: getSessionContext");
		}

		public Object getAttribute(String key) {
			checkInvalid();
			Iterator<AttributeStore> iterator = attributeStores.iterator();
			while (iterator.hasNext()) {
				AttributeStore attributeStore = iterator.next();
				if (attributeStore.isMatch(key)) {
					Object result = attributeStore.loadValue(key);
					if (result != null) {
						attributeNames.add(key);
						return result;
					}
				}
			}
			return null;
		}

		public Object getValue(String name) {
			checkInvalid();
			return getAttribute(name);
		}

		public Enumeration getAttributeNames() {
			return Collections.enumeration(attributeNames);
		}

		public String[] getValueNames() {
			return attributeNames.toArray(new String[0]);
		}

		/**
		 * Every store whose isMatch accepts the key receives the value; a key no store accepts is
		 * dropped without error.
		 */
		public void setAttribute(String key, Object value) {
			checkInvalid();
			Iterator<AttributeStore> iterator = attributeStores.iterator();
			while (iterator.hasNext()) {
				AttributeStore attributeStore = iterator.next();
				if (attributeStore.isMatch(key)) {
					attributeNames.add(key);
					attributeStore.setValue(key, value);
				}
			}
		}

		public void putValue(String name, Object value) {
			setAttribute(name, value);
		}

		/**
		 * Removal is a write of null to every matching store.
		 */
		public void removeAttribute(String key) {
			checkInvalid();
			setAttribute(key, null);
		}

		public void removeValue(String name) {
			removeAttribute(name);
		}

		public void invalidate() {
			isValid = false;
			Iterator<AttributeStore> iterator = attributeStores.iterator();
			while (iterator.hasNext()) {
				AttributeStore attributeStore = iterator.next();
				attributeStore.invalidate();
			}
		}

		public boolean isNew() {
			return isNew;
		}

		/**
		 * Example: with an interval of 1800 and a last access at t ms, the session expires once
		 * now exceeds t + 1,800,000. A missing last accessed time reads as 0, so the session then
		 * counts as expired.
		 */
		private boolean timeOut() {
			long nowTime = System.currentTimeMillis();
			if (maxInactiveInterval != -1
					&& (nowTime) > (getLastAccessedTime() + maxInactiveInterval * 1000L)) {
				// 会话已过期
				return true;
			}

			return false;
		}

	}

}
