/*
 * Wraps the target catalog and appends a running call count to each result, e.g. "(1)" on the
 * first find.
 */
package com.prinetia.horn.testapp;

import com.prinetia.horn.bean.ProxyTargetAware;

public class CountingCatalog implements Catalog, ProxyTargetAware<Catalog> {

	private Catalog target;

	private int count;

	public void setTarget(Catalog target) {
		this.target = target;
	}

	public String find(String id) {
		return target.find(id) + " (" + ++count + ")";
	}
}
