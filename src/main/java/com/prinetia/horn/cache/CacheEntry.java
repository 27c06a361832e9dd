package com.prinetia.horn.cache;

/**
 * 
 * @ClassName: CacheEntry
 * @Description: 接口（同key数据唯一），{@link #getKey()} 用于指定数据的key
 *
 */
public interface CacheEntry {
	
	/**
	 * 
	 * @Title: getKey
	 * @Description: 返回当前数据的key
	 * @return String  当前数据的key
	 */
	public String getKey();
	
}
