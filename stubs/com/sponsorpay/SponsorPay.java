package com.sponsorpay;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the SponsorPay Android SDK (offer wall of apps to install): no server is reached.
 * start keeps the app id, the offer wall is an intent for its activity carrying that id, and an
 * install-referrer broadcast's referrer is kept.
 */
public class SponsorPay {

	public static final String ACTION_OFFER_WALL = "com.sponsorpay.OFFER_WALL";
	public static final String EXTRA_APP_ID = "com.sponsorpay.APP_ID";
	public static final String ACTION_INSTALL_REFERRER = "com.android.vending.INSTALL_REFERRER";

	private static String _appId = null;
	private static String _referrer = null;

	public static void start(String appId, Context context) {
		_appId = appId;
	}

	/**
	 * Throws IllegalStateException before start.
	 */
	public static Intent getIntentForOfferWallActivity(Context context) {
		if (_appId == null)
			throw new IllegalStateException("SponsorPay not started");
		return new Intent(ACTION_OFFER_WALL).setPackage(context.getPackageName()).putExtra(EXTRA_APP_ID, _appId);
	}

	/**
	 * Keeps the "referrer" extra of an install-referrer broadcast; other broadcasts are ignored.
	 */
	public static void onReferrerReceived(Context context, Intent intent) {
		if (ACTION_INSTALL_REFERRER.equals(intent.getAction()))
			_referrer = intent.getStringExtra("referrer");
	}

	public static String getReferrer() {
		return _referrer;
	}

	private SponsorPay() {
	}
}
