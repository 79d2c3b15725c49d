package com.google.android.vending.licensing;

/**
 * Stand-in for the Play licensing library's AESObfuscator: no licence answer is ever stored, so
 * there is nothing to obfuscate and it keeps nothing.
 */
public class AESObfuscator {

	public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
	}
}
