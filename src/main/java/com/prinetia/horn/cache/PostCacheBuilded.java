package com.prinetia.horn.cache;

/**
 * 执行缓存更新相关操作
 * @ClassName: PostCacheBuilded 
 */
public interface PostCacheBuilded {
	
	/**
	 * 缓存初始构建完成后调用
	 * @Title: afterCacheBuild 
	 */
	public void afterCacheBuild();
	
	/**
	 * 相关缓存刷新完成
	 * @Title: afterCacheRebuild 
	 */
	public void afterCacheRebuild(String cacheName);
	
}
