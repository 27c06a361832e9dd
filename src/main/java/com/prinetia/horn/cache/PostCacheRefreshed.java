package com.prinetia.horn.cache;

/**
 * 执行缓存更新相关操作
 * @ClassName: PostCacheRefreshed 
 */
public interface PostCacheRefreshed {

	/**
	 * 相关缓存刷新完成<li>当通过<code>CacheManager#refreshData</code>刷新缓存,刷新成功后调用
	 * @Title: afterCacheRefresh 
	 */
	public void afterCacheRefresh(String cacheName,String key,CacheEntry oldEntry,CacheEntry newEntry);
	
	/**
	 * 相关缓存删除Entry后，处理。<li>当通过<code>CacheManager#removeData</code>删除缓存,刷新成功后调用
	 * @Title: afterCacheEntryRemove 
	 */
	public void afterCacheEntryRemove(String cacheName,String key,CacheEntry oldEntry);
	
}
