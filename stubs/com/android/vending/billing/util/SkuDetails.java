package com.android.vending.billing.util;

/**
 * Stand-in for the in-app billing helper's SkuDetails: the details of one SKU. No store prices
 * it here, so the price is null.
 */
public class SkuDetails {

	private final String _price;

	SkuDetails(String price) {
		_price = price;
	}

	public String getPrice() {
		return _price;
	}
}
