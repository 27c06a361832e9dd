/*
 * A cache entry whose key is the fruit's name.
 */
package com.prinetia.horn.testapp;

import com.prinetia.horn.cache.CacheEntry;

public class Fruit implements CacheEntry {

	private String name;

	public Fruit(String name) {
		this.name = name;
	}

	public String getKey() {
		return name;
	}
}
