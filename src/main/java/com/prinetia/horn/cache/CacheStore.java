/*
 * Holds one cache's entries as a key-to-entry map in the builder's order, loaded in the
 * constructor or, for lazy builders, on first read. Every access to the map is synchronized on one
 * lock object; a null map means not loaded, so reads trigger a load and writes are refused. The
 * volatile freshing flag, checked again under the lock, keeps a second load from starting while
 * one runs.
 */
package com.prinetia.horn.cache;

import com.prinetia.horn.utils.ArrayUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class CacheStore<T extends CacheEntry> {
	private volatile boolean freshing = false;
	private Object lock = new Object();
	/**
	 * Null until loaded or after a lazy reBuild; always swapped as a whole, so readers see the old
	 * or new contents, never a mix.
	 */
	private Map<String,T> datas;
	private GenericCacheBuilder<T> genericCacheBuilder;
	private static final Logger log = LoggerFactory.getLogger(CacheStore.class);
	
	public CacheStore(GenericCacheBuilder<T> genericCacheBuilder) throws CacheInitExcpetion{
		this.genericCacheBuilder = genericCacheBuilder;
		
		// Lazy builders leave datas null; the first getValue or getDatas loads it.
		if(genericCacheBuilder.canLazyBulid())return;
		
		if(!refresh())
			throw new CacheInitExcpetion("cache refresh error!");
	}
	
	public T getValue(String label){
		synchronized(lock){
			// refresh locks the same object again, which Java allows for the thread already
			// holding it.
			return datas == null && !refresh() ? null : datas.get(label);
		}
	}
	
	public boolean setValue(String label,T data){
		synchronized(lock){
			if(datas == null)return false;
			datas.put(label, data);
		}
		
		return true;
	}
	
	/**
	 * Returns {previous entry, new entry}, or null when the store is not loaded.
	 */
	public Object[] putValue(String label,T data){
		T replace;
		synchronized(lock){
			if(datas == null)return null;
			replace = datas.put(label, data);
			return new Object[]{replace,data};
		}
	}
	
	public T removeValue(String label){
		synchronized(lock){
			if(datas == null) return null;
			return datas.remove(label);
		}
	}
	
	public Collection<T> getDatas(){
		synchronized(lock){
			if(datas == null && !refresh())
				return null;
			
			// A copy, so callers can iterate after the lock is released.
			return new ArrayList<T>(datas.values());
		}
	}
	
	public boolean reBuild(boolean isLazy){
		// Dropping the data happens only when the builder allows lazy building and the caller asks
		// for it; otherwise the reload is immediate.
		if(genericCacheBuilder.canLazyBulid() && isLazy){
			synchronized(lock){datas = null;}return true;
		}else{
			return refresh();
		}
	}

	public boolean reBuild(Collection<T> collection){
		boolean result = false;
		//防止 对象多次初始化
		if(freshing)return result;
		//双重检查加锁
		synchronized(lock){
			if(freshing)return result;
			else{
				try{
					freshing = true;
					// Null or empty input gives an empty map, which counts as loaded.
					if(ArrayUtil.isEmpty(collection)){
						log.info("load cache data failt , the data is empty!");
						datas = new LinkedHashMap<String, T>();
						return true;
					}else{
						Map<String,T> datasTemp = new LinkedHashMap<String, T>();
						for(T entry : collection){
							// Duplicate keys keep the later entry at the first key's position:
							// keys a, b, a give map a(second), b.
							datasTemp.put(entry.getKey(), entry);
						}
						datas = datasTemp;
					}
				}finally{
					freshing = false;
					result = true;
				}
			}
		}
		
		return result;
	}
	
	private boolean refresh(){
		boolean result = false;
		//防止 对象多次初始化
		if(freshing)return result;
		//双重检查加锁
		synchronized(lock){
			if(freshing)return result;
			else{
				try{
					freshing = true;
					// The builder runs while the lock is held, so every read and write on this
					// store waits for it.
					Collection<T> collection = genericCacheBuilder.build();
					if(ArrayUtil.isEmpty(collection)){
						log.info("load cache data failt , the data is empty!");
						datas = new LinkedHashMap<String, T>();
						return true;
					}else{
						Map<String,T> datasTemp = new LinkedHashMap<String, T>();
						for(T entry : collection){
							datasTemp.put(entry.getKey(), entry);
						}
						datas = datasTemp;
					}
				}finally{
					freshing = false;
					result = true;
				}
			}
		}
		
		return result;
	}
}
