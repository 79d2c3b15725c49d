package com.google.android.vending.licensing;

import android.content.Context;

/**
 * Stand-in for the Play licensing library's ServerManagedPolicy: the licence server is not there,
 * so there is no server answer for it to keep.
 */
public class ServerManagedPolicy implements Policy {

	public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
	}
}
