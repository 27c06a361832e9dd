/*
 * Changes only references starting with $shout; the order set through setOrder picks how they are
 * rendered.
 */
package com.prinetia.horn.testapp;

import com.prinetia.horn.view.velocity.HornReferenceInsertion;

/** Writes $shout references in brackets (order 1) or upper case (order 2). */
public class ShoutInsertion implements HornReferenceInsertion {

	private int order;

	public void setOrder(int order) {
		this.order = order;
	}

	public int getOrder() {
		return order;
	}

	public Object render(String reference, Object value) {
		if (!reference.startsWith("$shout")) {
			return value;
		}
		// Any order other than 1, including the default 0, upper-cases, so a null value renders as
		// "NULL".
		return order == 1 ? "[" + value + "]" : String.valueOf(value).toUpperCase();
	}
}
