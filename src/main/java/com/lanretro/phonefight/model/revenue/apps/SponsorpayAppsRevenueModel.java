package com.lanretro.phonefight.model.revenue.apps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanretro.fw.controller.MilUnityActivity;
import com.lanretro.fw.utils.MilLog;
import com.sponsorpay.SponsorPay;

import org.json.JSONObject;

/**
 * Singleton that shows SponsorPay's offer wall. The wall's activity result answers Unity.
 */
public class SponsorpayAppsRevenueModel extends BasicAppsRevenueModel {
	private static final String _TAG = SponsorpayAppsRevenueModel.class.getSimpleName();

	private static final String _APP_ID = "YOUR_SPONSORPAY_APP_ID";
	/**
	 * Request code of the offer wall activity; onActivityResult acts on this one alone.
	 */
	private static final int _REQUEST_OFFER_WALL = 6000;

	private static SponsorpayAppsRevenueModel instance = null;

	public static SponsorpayAppsRevenueModel getInstance() {
		if (instance == null)
			instance = new SponsorpayAppsRevenueModel();
		return instance;
	}

	/*
	 * Fields
	 */
	private boolean _started = false;
	private JSONObject _userInfo;

	/**
	 * Ctor
	 */
	private SponsorpayAppsRevenueModel() {
	}

	/**
	 * Called on every resume; starts the SDK the first time only.
	 */
	public void init(Context context) {
		if (_started)
			return;
		SponsorPay.start(_APP_ID, context);
		_started = true;
	}

	/*
	 * Implementing BasicAppsRevenueModel
	 */

	/**
	 * The offer wall has no per-hook cache: any hook has an app once the SDK is started.
	 */
	@Override
	public boolean hasApp(String hook) {
		MilLog.Debug(_TAG, "hasApp('" + hook + "') = " + _started);
		return _started;
	}

	@Override
	public boolean showApp(String hook, JSONObject userInfo) {
		// Kept until sendToUnity, where it becomes the success payload in onActivityResult.
		_userInfo = userInfo;
		MilUnityActivity mua = MilUnityActivity.currentActivity;
		if (mua == null)
			return false;

		mua.startActivityForResult(SponsorPay.getIntentForOfferWallActivity(mua), _REQUEST_OFFER_WALL);
		return true;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != _REQUEST_OFFER_WALL)
			return;

		if (resultCode == Activity.RESULT_OK)
			sendToUnity(true, _userInfo);
		else
			sendNoAppErrorToUnity();
	}

	/**
	 * Hands the install-referrer broadcast to the SDK.
	 */
	public void onBroadcastReceive(Context context, Intent intent) {
		SponsorPay.onReferrerReceived(context, intent);
	}

	@Override
	public void sendToUnity(boolean success, Object result) {
		_userInfo = null;
		super.sendToUnity(success, result);
	}
}
