/*
 * The default Pricing, which returns the base unchanged.
 */
package com.prinetia.horn.testapp;

public class PlainPricing implements Pricing {

	public int price(int base) {
		return base;
	}
}
