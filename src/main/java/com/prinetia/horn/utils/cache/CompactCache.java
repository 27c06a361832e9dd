/*
 * Key-value cache contract with put, get and a clean operation.
 */
package com.prinetia.horn.utils.cache;

public interface CompactCache<K, V> {
    void put(K key, V value);

    V get(K key);
    
    void clean();
}
