package com.android.vending.billing.util;

/**
 * Stand-in for the in-app billing helper's Base64: hands on to java.util.Base64.
 */
public class Base64 {

	public static String encode(byte[] source) {
		return java.util.Base64.getEncoder().encodeToString(source);
	}

	private Base64() {
	}
}
