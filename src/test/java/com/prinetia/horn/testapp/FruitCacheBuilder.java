/*
 * Supplies apple and pear to the cache named "fruits" and allows lazy building. builds counts each
 * build so tests can tell when one really ran.
 */
package com.prinetia.horn.testapp;

import com.prinetia.horn.cache.GenericCacheBuilder;

import java.util.Arrays;
import java.util.Collection;

/** Builds the lazy cache "fruits", counting its builds. */
public class FruitCacheBuilder implements GenericCacheBuilder<Fruit> {

	public static int builds;

	public Collection<Fruit> build() {
		builds++;
		return Arrays.asList(new Fruit("apple"), new Fruit("pear"));
	}

	public String getName() {
		return "fruits";
	}

	public boolean canLazyBulid() {
		return true;
	}
}
