/*
 * Prices from a base amount; used to test bean override.
 */
package com.prinetia.horn.testapp;

public interface Pricing {

	int price(int base);
}
