package com.prinetia.horn.cache;

import java.util.Collection;

/**
 * 
 * @ClassName: GenericCacheBuilder
 * @Description: 通用缓存构建器，每个实现构建一种缓存。
 */
public interface GenericCacheBuilder<T extends CacheEntry> {

	/**
	 * @Title: build
	 * @Description: 构建缓存数据
	 * @return Collection<T> 缓存数据
	 */
	public Collection<T> build();
	
	/**
	 * @Title: getName
	 * @Description: 获取缓存库名称（唯一）
	 * @return	String 缓存库名
	 */
	public String getName();
	
	/**
	 * @Title: canLazyBulid
	 * @Description: 是否可以延迟构建
	 * @return	boolean 可以延迟构建
	 */
	public boolean canLazyBulid();
	
}
