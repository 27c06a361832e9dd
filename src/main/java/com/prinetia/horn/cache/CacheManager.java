/*
 * Defines access to named caches of CacheEntry items. Callers read entries as a list or by label,
 * and rebuild, refresh or remove entries by name and key.
 */
package com.prinetia.horn.cache;

import java.util.List;

public interface CacheManager {
	
	public <E extends CacheEntry> List<E> getDates(String cacheName);
	
	public <E extends CacheEntry> List<E> getDatas(String cacheName);
	
	public <E extends CacheEntry> E getData(String cacheName,String label);
	
	public <E extends CacheEntry> E getDate(String cacheName,String label);
	
	public boolean hasCache(String cacheName);
	
	public void reBuild(String cacheName,boolean isLazy);
	
	/**
	 * Unlike the lazy-flag overload, this takes the entries directly and returns a boolean result.
	 */
	public boolean reBuild(String cacheName,List<CacheEntry> data);
	
	public boolean refreshData(String cacheName,String key,CacheEntry data);
	
	public <E extends CacheEntry> E removeData(String cacheName,String key);
	
	public String[] getCacheNames();
	
}
