/*
 * A lookup by id, used to check that a proxy bean stands in front of its target.
 */
package com.prinetia.horn.testapp;

public interface Catalog {

	String find(String id);
}
