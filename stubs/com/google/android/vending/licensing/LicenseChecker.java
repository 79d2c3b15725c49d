package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Play licensing library's LicenseChecker: the licence server is not there, so
 * every check is refused with NOT_LICENSED. As the library answers from its service, the answer
 * comes on the main thread after checkAccess has returned. Nothing passes, whatever the key.
 */
public class LicenseChecker {

	private final Handler _handler = new Handler(Looper.getMainLooper());

	public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
	}

	public void checkAccess(final LicenseCheckerCallback callback) {
		_handler.post(new Runnable() {
			public void run() {
				callback.dontAllow(Policy.NOT_LICENSED);
			}
		});
	}

	/** Drops the answers still pending. */
	public void onDestroy() {
		_handler.removeCallbacksAndMessages(null);
	}
}
