/*
 * The real catalog; @HornBeanProxy names CountingCatalog to wrap it.
 */
package com.prinetia.horn.testapp;

import com.prinetia.horn.bean.annotation.HornBeanProxy;

@HornBeanProxy(proxy = CountingCatalog.class)
public class CatalogImpl implements Catalog {

	public String find(String id) {
		return "item " + id;
	}
}
