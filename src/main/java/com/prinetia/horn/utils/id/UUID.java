/*
 * Returns a random UUID as 32 hex characters, hyphens removed.
 */
package com.prinetia.horn.utils.id;

public class UUID {

	public String nextID() {
		return java.util.UUID.randomUUID().toString().replace("-", "");
	}
}
