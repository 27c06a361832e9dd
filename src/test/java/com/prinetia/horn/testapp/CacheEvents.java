/*
 * Appends one line for each cache notice to a static list, which the cache test compares in order.
 */
package com.prinetia.horn.testapp;

import com.prinetia.horn.cache.CacheEntry;
import com.prinetia.horn.cache.PostCacheBuilded;
import com.prinetia.horn.cache.PostCacheRefreshed;

import java.util.ArrayList;
import java.util.List;

/** Records what the cache manager tells. */
public class CacheEvents implements PostCacheBuilded, PostCacheRefreshed {

	/**
	 * Static and not cleared here, so it gathers every notice in the JVM, including "built" from
	 * startup.
	 */
	public static final List<String> events = new ArrayList<String>();

	public void afterCacheBuild() {
		events.add("built");
	}

	public void afterCacheRebuild(String cacheName) {
		events.add("rebuilt " + cacheName);
	}

	public void afterCacheRefresh(String cacheName, String key, CacheEntry oldEntry, CacheEntry newEntry) {
		// Names the old entry's key when there was one, e.g. "refreshed fig over fig".
		events.add("refreshed " + key + (oldEntry == null ? "" : " over " + oldEntry.getKey()));
	}

	public void afterCacheEntryRemove(String cacheName, String key, CacheEntry oldEntry) {
		events.add("removed " + key);
	}
}
