package com.android.vending.billing.util;

/**
 * Stand-in for the in-app billing helper's Purchase: one owned SKU as the store reports it. This
 * stand-in's store answers unpaid, so it never makes one.
 */
public class Purchase {

	private final String _sku;
	private final String _developerPayload;
	private final String _originalJson;
	private final String _signature;

	Purchase(String sku, String developerPayload, String originalJson, String signature) {
		_sku = sku;
		_developerPayload = developerPayload;
		_originalJson = originalJson;
		_signature = signature;
	}

	public String getSku() {
		return _sku;
	}

	public String getDeveloperPayload() {
		return _developerPayload;
	}

	public String getOriginalJson() {
		return _originalJson;
	}

	public String getSignature() {
		return _signature;
	}
}
