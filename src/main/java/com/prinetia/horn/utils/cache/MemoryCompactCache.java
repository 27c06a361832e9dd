/*
 * Keeps entries in a ConcurrentHashMap for the instance's lifetime; nothing expires until clean
 * empties it.
 */
package com.prinetia.horn.utils.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 内存中的CompactCache
 */
public class MemoryCompactCache<K, V> implements CompactCache<K, V> {

    private Map<K, V> values = new ConcurrentHashMap<K, V>();

    public void put(K key, V value) {
        // ConcurrentHashMap rejects null keys and values, so a null argument throws.
        values.put(key, value);
    }

    public V get(K key) {
        return values.get(key);
    }

    public void clean() {
        values.clear();
    }
}
