/*
 * Replaces PlainPricing's bean by override, charging one less than the base.
 */
package com.prinetia.horn.testapp;

import com.prinetia.horn.bean.annotation.HornBeanOverride;

@HornBeanOverride(override = PlainPricing.class)
public class DiscountPricing implements Pricing {

	public int price(int base) {
		return base - 1;
	}
}
