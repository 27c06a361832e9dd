/*
 * Keeps one CacheStore per GenericCacheBuilder bean, keyed by builder name, and routes reads,
 * rebuilds, single-entry updates and removals to the store by that name. afterPropertiesSet finds
 * the builders through HornObjectFactory, so setHornObjectFactory must run first. After each
 * successful change it fetches the PostCacheBuilded or PostCacheRefreshed beans and calls each
 * one, logging and swallowing their exceptions so one failing listener does not stop the rest or
 * the caller. Unknown cache names give null or false instead of an exception.
 */
package com.prinetia.horn.cache;

import com.prinetia.horn.bean.handler.HornObjectFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;

/**
 * 
 * @ClassName: CacheManagerImpl
 * @Description: 快速构建并获取数据缓存。通过实现cache框架的缓存构建接口{@link GenericCacheBuilder}快速构建cache。
 *               <br>
 *               <br><code>getName</code>指定缓存构建器的缓存名称。
 *               <br><code>canLazyBulid</code>指定是否延迟构建，
 *               如果是{@code true}，缓存没初始化的情况下在获取数据时才调用build方法构建。
 */
public class CacheManagerImpl implements CacheManager,InitializingBean{
	private static final Logger log = LoggerFactory.getLogger(CacheManagerImpl.class);
	/**
	 * A builder whose name is already present replaces the earlier store.
	 */
	protected Map<String,CacheStore<?>> datas = new HashMap<String,CacheStore<?>>();
	private HornObjectFactory hornObjectFactory;
	public void setHornObjectFactory(HornObjectFactory hornObjectFactory) {
		this.hornObjectFactory = hornObjectFactory;
	}

	public void afterPropertiesSet() throws Exception {
		Map<String,GenericCacheBuilder> genericCacheBuilders = hornObjectFactory.getBeansOfType(GenericCacheBuilder.class);
		if(genericCacheBuilders == null || genericCacheBuilders.isEmpty()){
			log.info("no have cache implements.");
		}else{
			for(GenericCacheBuilder<?> builder :  genericCacheBuilders.values()){
				try {
					// The constructor builds at once unless the builder is lazy; if that build
					// fails the cache is only logged and left out, so hasCache reports false for
					// it.
					datas.put(builder.getName(),new CacheStore(builder));
				} catch (CacheInitExcpetion e) {
					log.error("cache "+builder.getName()+" init error.",e);
				}
			}
			// reBuild(false) always calls refresh, so lazy stores are also loaded here and eager
			// stores run their builder a second time.
			for(CacheStore<?> cacheStore : datas.values()){
				cacheStore.reBuild(false);
			}
			// afterCacheBuild is called once per listener, and only when at least one builder bean
			// exists.
			Map<String,PostCacheBuilded> posts = hornObjectFactory.getBeansOfType(PostCacheBuilded.class);
			if(posts != null && !posts.isEmpty()){
				for(PostCacheBuilded post : posts.values()){
					try{
						post.afterCacheBuild();
					}catch(Exception e){
						log.error("Call PostCacheBuilded#afterCacheBuild error",e);
					}
				}
			}
		}
	}

	/**
	 * The store already returns a new ArrayList, so the caller gets its own list and the
	 * instanceof branch usually returns it as-is; null for an unknown name.
	 */
	public <E extends CacheEntry> List<E> getDates(String cacheName){
		CacheStore<E> store = (CacheStore<E>) datas.get(cacheName);
		if(datas.containsKey(cacheName)){
			Collection<E> cacheDatas = store.getDatas();
			if(cacheDatas instanceof List)
				return (List<E>) cacheDatas;
			else
				return new ArrayList<E>(store.getDatas());
		}else return null;
	}

	/**
	 * A lazy store that is not loaded builds itself on this first read.
	 */
	public <E extends CacheEntry> E getDate(String cacheName,String key) {
		return datas.containsKey(cacheName) ? (E) datas.get(cacheName).getValue(key) : null;
	}
	
	/**
	 * With isLazy true on a lazy store the data is just dropped until the next read; listeners are
	 * notified either way.
	 */
	public void reBuild(String cacheName,boolean isLazy){
		if(datas.containsKey(cacheName)){
			datas.get(cacheName).reBuild(isLazy);
			Map<String,PostCacheBuilded> posts = hornObjectFactory.getBeansOfType(PostCacheBuilded.class);
			if(posts != null && !posts.isEmpty()){
				for(PostCacheBuilded post : posts.values()){
					try{
						post.afterCacheRebuild(cacheName);
					}catch(Exception e){
						log.error("Call PostCacheBuilded#afterCacheRebuild error",e);
					}
				}
			}
		}
	}

	@Override
	public <E extends CacheEntry> List<E> getDatas(String cacheName) {
		return this.getDates(cacheName);
	}

	@Override
	public <E extends CacheEntry> E getData(String cacheName, String label) {
		return this.getDate(cacheName, label);
	}

	@Override
	public boolean hasCache(String cacheName) {
		return datas == null ? false : datas.containsKey(cacheName);
	}

	@Override
	public String[] getCacheNames() {
		// The order of names follows HashMap iteration and is not stable.
		if(datas.isEmpty())
			return new String[0];
		else{
			String[] names = new String[datas.keySet().size()];
			datas.keySet().toArray(names);
			return names;
		}
	}

	@Override
	public boolean reBuild(String cacheName, List<CacheEntry> data) {
		if(datas.containsKey(cacheName)){
			CacheStore store = datas.get(cacheName);
			boolean ret = store.reBuild(data);
			if(ret){
				Map<String,PostCacheBuilded> posts = hornObjectFactory.getBeansOfType(PostCacheBuilded.class);
				if(posts != null && !posts.isEmpty()){
					for(PostCacheBuilded post : posts.values()){
						try{
							post.afterCacheRebuild(cacheName);
						}catch(Exception e){
							log.error("Call PostCacheBuilded#afterCacheRebuild error",e);
						}
					}
				}
			}
			return ret;
		}
		return false;
	}

	@Override
	public boolean refreshData(String cacheName, String key, CacheEntry data) {
		if(datas.containsKey(cacheName)){
			CacheStore store = datas.get(cacheName);
			Object[] ret = null;
			// putValue returns null when the store is not loaded, so nothing is stored and no
			// listener runs, yet true is still returned; ret[0] is the replaced entry, or null for
			// a new key.
			if((ret = store.putValue(key, data)) != null){
				Map<String,PostCacheRefreshed> posts = hornObjectFactory.getBeansOfType(PostCacheRefreshed.class);
				if(posts != null && !posts.isEmpty()){
					for(PostCacheRefreshed post : posts.values()){
						try{
							post.afterCacheRefresh(cacheName,key,(CacheEntry) ret[0], data);
						}catch(Exception e){
							log.error("Call PostCacheRefreshed#afterCacheRefresh error",e);
						}
					}
				}
			}
			return true;
		}
		return false;
	}

	@Override
	public <E extends CacheEntry> E removeData(String cacheName, String key) {
		if(datas.containsKey(cacheName)){
			CacheStore<?> store = datas.get(cacheName);
			E entry = (E) store.removeValue(key);
			// Listeners run only when an entry was really removed.
			if(entry != null){
				Map<String,PostCacheRefreshed> posts = hornObjectFactory.getBeansOfType(PostCacheRefreshed.class);
				if(posts != null && !posts.isEmpty()){
					for(PostCacheRefreshed post : posts.values()){
						try{
							post.afterCacheEntryRemove(cacheName,key,entry);
						}catch(Exception e){
							log.error("Call PostCacheRefreshed#afterCacheEntryRemove error",e);
						}
					}
				}
			}
			return entry;
		}
		return null;
	}

}
