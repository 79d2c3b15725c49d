/*
 * Serves full-screen Flurry videos through MMFlurryHelper and reports each outcome to Unity
 * through the base sendToUnity. A persisted JSON list of hook names, seeded with nine defaults, is
 * checked with hasVideo on the UI thread at construction and after every report, and hooks found
 * unavailable are added to it. showVideo registers this model as the current Flurry listener and
 * posts the ad request. The listener callbacks then end in sendToUnity, which unregisters the
 * listener, stops any orientation polling and clears the stored user info.
 */
package com.lanretro.phonefight.model.revenue.video;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdSize;
import com.flurry.android.FlurryAdType;
import com.lanretro.fw.controller.MilUnityActivity;
import com.lanretro.fw.utils.MilLog;
import com.lanretro.phonefight.PhoneFightActivity;
import com.lanretro.phonefight.conf.MMUtils;
import com.lanretro.phonefight.model.revenue.MMFlurryHelper;
import com.lanretro.phonefight.model.revenue.MilFlurryAdListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlurryVideoRevenueModel extends BasicVideoRevenueModel implements FlurryAdListener {
	private static final String _TAG = FlurryVideoRevenueModel.class.getSimpleName();

	private static FlurryVideoRevenueModel instance = null;

	public static FlurryVideoRevenueModel getInstance() {
		if (instance == null)
			instance = new FlurryVideoRevenueModel();
		return instance;
	}

	/*
	 * Preferences keys
	 */
	private static final String _KEY_PREFS_HOOKS = "MilPfFlurryHooks";

	/*
	 * Fields
	 */
	private JSONObject _userInfo;
	/**
	 * Bound to the main looper, so BgLooper runs on the UI thread.
	 */
	private final Handler handlerBg = new Handler(Looper.getMainLooper());
	/**
	 * Milliseconds between orientation checks after an ad closes outside portrait.
	 */
	private long handlerBgLoopDelay = 500;
	/**
	 * Non-null exactly while a polling loop is scheduled; it serves as the running flag.
	 */
	private BgLooper _bgLooper = null;
	/**
	 * Stored as a JSON string in the activity's private preferences; it is also reused by the
	 * reload in sendToUnity.
	 */
	private JSONArray _aJsKnownHooks;

	/**
	 * Ctor
	 */
	private FlurryVideoRevenueModel() {
		_loadKnownHooks();
	}

	private void _loadKnownHooks() {
		String sJs = MilUnityActivity.currentActivity.getPreferences(Context.MODE_PRIVATE).getString(_KEY_PREFS_HOOKS, "[]");
		try {
			_aJsKnownHooks = new JSONArray(sJs);
		} catch (JSONException e1) {
			_aJsKnownHooks = new JSONArray();
		}
		// Both an empty stored list and unparsable JSON end up here, so the defaults are written
		// back and later launches load them from preferences.
		if (_aJsKnownHooks.length() == 0) {
			_aJsKnownHooks.put("CARE_VIDEO_HOOK");
			_aJsKnownHooks.put("FOOTER_VIDEO_HOOK_COINS");
			_aJsKnownHooks.put("FOOTER_VIDEO_HOOK_SHOP_COINS");
			_aJsKnownHooks.put("FOOTER_VIDEO_HOOK_SHOP_SIMS");
			_aJsKnownHooks.put("FOOTER_VIDEO_HOOK_SIMS");
			_aJsKnownHooks.put("NEC_VIDEO_HOOK");
			_aJsKnownHooks.put("REWARD_VIDEO_HOOK");
			_aJsKnownHooks.put("SHOP_PACK_VIDEO_HOOK_COINS");
			_aJsKnownHooks.put("SHOP_PACK_VIDEO_HOOK_SIMS");
			_saveKnownHooks();
		}
		MilUnityActivity mua = MilUnityActivity.currentActivity;
		if (mua != null) {
			PhoneFightActivity pfa = (PhoneFightActivity) mua;
			final JSONArray aJsKnownHooks = _aJsKnownHooks;
			// The hasVideo calls are posted to the UI thread rather than run inside the
			// constructor.
			pfa.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						int count = aJsKnownHooks.length();
						for (int i = 0; i < count; ++i) {
							hasVideo(aJsKnownHooks.getString(i));
						}
					} catch (JSONException e) {
						MilLog.Error(_TAG, "_loadKnownHooks => " + e.getMessage());
						e.printStackTrace();
					}
				}
			});
		}
	}

	private void _saveKnownHooks() {
		SharedPreferences sp = MilUnityActivity.currentActivity.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(_KEY_PREFS_HOOKS, _aJsKnownHooks.toString());
		editor.commit();
	}

	/**
	 * Linear scan; a JSONException from getString is swallowed and the hook counts as unknown.
	 */
	private boolean _isHookKnown(String hook) {
		try {
			int count = _aJsKnownHooks.length();
			for (int i = 0; i < count; ++i) {
				if (_aJsKnownHooks.getString(i).equals(hook)) {
					return true;
				}
			}
		} catch (JSONException e) { }
		return false;
	}

	/**
	 * Checks for a duplicate, then commits to preferences on each addition.
	 */
	private void _addKnownHook(String hook) {
		if (!_isHookKnown(hook)) {
			_aJsKnownHooks.put(hook);
			_saveKnownHooks();
		}
	}

	/*
	 * Implementing BasicVideoRevenueModel
	 */

	@Override
	public boolean hasVideo(String hook) {
		boolean available = MMFlurryHelper.isAdAvailable(MilUnityActivity.currentActivity, hook, FlurryAdSize.FULLSCREEN, 0);
		MilLog.Debug(_TAG, "hasVideo('" + hook + "') = " + available);
		// Example: hasVideo("X") with no ad and X not yet listed appends X and saves it, so X is
		// checked at the next launch and after each report.
		if (!available) {
			_addKnownHook(hook);
		}
		return available;
	}

	@Override
	public boolean showVideo(final String hook, JSONObject userInfo) {
		_userInfo = userInfo;
		MilUnityActivity mua = MilUnityActivity.currentActivity;
		if (mua == null)
			return false;

		// Set before the ad is requested; sendToUnity sets it back to null.
		MilFlurryAdListener.getInstance().setCurrentFlurryAdListener(this);
		final PhoneFightActivity pfa = (PhoneFightActivity) mua;

		final FlurryVideoRevenueModel model = this;
		pfa.runOnUiThread(new Runnable() {

			@Override
			public void run() {	
				if (!MMFlurryHelper.getAd(pfa, hook, pfa.getLayoutWithID(MMUtils.LAYOUT_KEY_VIDEO_TAKEOVER), FlurryAdSize.FULLSCREEN, 0)) {
					MilLog.Error(_TAG, "MMFlurryHelper.getAd('" + hook + "') returned false!");
					model.sendToUnityNoMoreVideo();
				}
			}
		});
		// True only means the request was posted; a failed getAd is reported later through
		// sendToUnityNoMoreVideo.
		return true;
	}
	
	/*
	 * MiL Flurry FW
	 */

	private boolean _isBgLoopRunning() {
		return _bgLooper != null;
	}

	private void _startBgLoop() {
		if (!_isBgLoopRunning()) {
			_bgLooper = new BgLooper();
			handlerBg.post(_bgLooper);
		}
	}

	private void _stopBgLoop() {
		if (_isBgLoopRunning()) {
			handlerBg.removeCallbacks(_bgLooper);
			_bgLooper = null;
		}
	}

	/*
	 * FlurryAdListener
	 */

	@Override
	public void onAdClicked(String hook) {
	}

	/**
	 * Closing the ad counts as not finished; only onApplicationExit reports success.
	 */
	@Override
	public void onAdClosed(String hook) {
		// Still in the ad's orientation: wait until the game is back in portrait
		if (MilUnityActivity.currentActivity.getCurrentOrientation() != Configuration.ORIENTATION_PORTRAIT)
			_startBgLoop();
		else
			sendToUnityVideoNotFinished();
	}

	@Override
	public void onAdOpened(String hook) {
	}

	/**
	 * The one success path, returning the userInfo passed to showVideo as the result.
	 */
	@Override
	public void onApplicationExit(String hook) {
		sendToUnity(true, _userInfo);
	}

	@Override
	public void onRenderFailed(String hook) {
		sendToUnityNoMoreVideo();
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

	private class BgLooper implements Runnable {
		@Override
		public void run() {
			// Re-posts itself every handlerBgLoopDelay ms until the orientation is portrait, then
			// reports; _stopBgLoop removes any pending post.
			if (MilUnityActivity.currentActivity.getCurrentOrientation() != Configuration.ORIENTATION_PORTRAIT)
				handlerBg.postDelayed(this, handlerBgLoopDelay);
			else 
				sendToUnityVideoNotFinished();
		}
	}

	@Override
	public void sendToUnity(boolean success, Object result) {
		// Clearing the listener, the loop and the userInfo ends the flow on one report, and
		// nulling _bgLooper lets a later onAdClosed start a fresh loop.
		MilFlurryAdListener.getInstance().setCurrentFlurryAdListener(null);
		_stopBgLoop();
		_userInfo = null;
		super.sendToUnity(success, result);

		// MM Specific: We call load next available video
		MilUnityActivity mua = MilUnityActivity.currentActivity;
		// Re-checking every known hook after each report refreshes availability before the next
		// showVideo.
		if (mua != null) {
			PhoneFightActivity pfa = (PhoneFightActivity) mua;
			final JSONArray aJsKnownHooks = _aJsKnownHooks;
			pfa.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						int count = aJsKnownHooks.length();
						for (int i = 0; i < count; ++i) {
							hasVideo(aJsKnownHooks.getString(i));
						}
					} catch (JSONException e) {
						MilLog.Error(_TAG, "_reloadKnownHooks (sendToUnity) => " + e.getMessage());
						e.printStackTrace();
					}
				}
			});
		}
	}
}
