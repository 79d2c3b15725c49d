package com.lanretro.phonefight.model.revenue.apps;

import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdSize;
import com.flurry.android.FlurryAdType;
import com.lanretro.fw.controller.MilUnityActivity;
import com.lanretro.fw.utils.MilLog;
import com.lanretro.phonefight.PhoneFightActivity;
import com.lanretro.phonefight.conf.MMUtils;
import com.lanretro.phonefight.model.revenue.MMFlurryHelper;
import com.lanretro.phonefight.model.revenue.MilFlurryAdListener;

import org.json.JSONObject;

/**
 * Singleton that shows Flurry's app catalog for one hook at a time. Each attempt ends in
 * sendToUnity, which also resets the per-app state.
 */
public class FlurryAppsRevenueModel extends BasicAppsRevenueModel implements FlurryAdListener {
	private static final String _TAG = FlurryAppsRevenueModel.class.getSimpleName();

	private static FlurryAppsRevenueModel instance = null;

	public static FlurryAppsRevenueModel getInstance() {
		if (instance == null)
			instance = new FlurryAppsRevenueModel();
		return instance;
	}

	/*
	 * Fields
	 */
	private JSONObject _userInfo;

	/**
	 * Ctor
	 */
	private FlurryAppsRevenueModel() {
	}

	/*
	 * Implementing BasicAppsRevenueModel
	 */

	@Override
	public boolean hasApp(String hook) {
		boolean available = MMFlurryHelper.isAdAvailable(MilUnityActivity.currentActivity, hook, FlurryAdSize.FULLSCREEN, 0);
		MilLog.Debug(_TAG, "hasApp('" + hook + "') = " + available);
		return available;
	}

	@Override
	public boolean showApp(final String hook, JSONObject userInfo) {
		// Kept until sendToUnity, where it becomes the success payload in onApplicationExit.
		_userInfo = userInfo;
		MilUnityActivity mua = MilUnityActivity.currentActivity;
		if (mua == null)
			return false;

		// Route the ad callbacks here before requesting the ad.
		MilFlurryAdListener.getInstance().setCurrentFlurryAdListener(this);
		final PhoneFightActivity pfa = (PhoneFightActivity) mua;

		final FlurryAppsRevenueModel model = this;
		pfa.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (!MMFlurryHelper.getAd(pfa, hook, pfa.getLayoutWithID(MMUtils.LAYOUT_KEY_APP_CATALOG), FlurryAdSize.FULLSCREEN, 0)) {
					MilLog.Error(_TAG, "MMFlurryHelper.getAd('" + hook + "') returned false!");
					model.sendNoAppErrorToUnity();
				}
			}
		});
		// true only means the request was queued. A failure is reported later through
		// sendNoAppErrorToUnity.
		return true;
	}

	/*
	 * FlurryAdListener
	 */

	@Override
	public void onAdClicked(String hook) {
	}

	@Override
	public void onAdClosed(String hook) {
		sendNoAppErrorToUnity();
	}

	@Override
	public void onAdOpened(String hook) {
	}

	/**
	 * The player left for the store: the only success path.
	 */
	@Override
	public void onApplicationExit(String hook) {
		sendToUnity(true, _userInfo);
	}

	@Override
	public void onRenderFailed(String hook) {
		sendNoAppErrorToUnity();
	}

	@Override
	public boolean shouldDisplayAd(String hook, FlurryAdType adType) {
		return true;
	}

	@Override
	public void spaceDidFailToReceiveAd(String hook) {
	}

	@Override
	public void spaceDidReceiveAd(String hook) {
	}

	@Override
	public void sendToUnity(boolean success, Object result) {
		// Clear the listener set in showApp before reporting.
		MilFlurryAdListener.getInstance().setCurrentFlurryAdListener(null);
		_userInfo = null;
		super.sendToUnity(success, result);
	}
}
