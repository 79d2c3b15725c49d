package com.android.vending.billing.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the in-app billing helper's Inventory: the SKU details and purchases a query
 * found, by SKU.
 */
public class Inventory {

	final Map<String, SkuDetails> _skuDetails = new HashMap<String, SkuDetails>();
	final Map<String, Purchase> _purchases = new HashMap<String, Purchase>();

	public SkuDetails getSkuDetails(String sku) {
		return _skuDetails.get(sku);
	}

	public boolean hasPurchase(String sku) {
		return _purchases.containsKey(sku);
	}

	public Purchase getPurchase(String sku) {
		return _purchases.get(sku);
	}
}
