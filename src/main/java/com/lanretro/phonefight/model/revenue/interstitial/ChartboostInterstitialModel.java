/*
 * Wraps the Chartboost SDK in a singleton that the game activity drives through its lifecycle.
 * setActivity must come before onActivityCreate, which starts a session and pre-caches the fixed
 * hooks. onStart, onStop, onBackPressed and onActivityDestroy then pass the activity on to the
 * SDK. showInterstial shows an interstitial only when one is already cached, and
 * didDismissInterstitial re-caches the hook after each dismissal. The other delegate callbacks
 * only log, and the should* answers allow interstitials but refuse More Apps.
 */
package com.lanretro.phonefight.model.revenue.interstitial;

import android.content.Intent;
import android.os.Bundle;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.lanretro.fw.utils.MilLog;
import com.lanretro.phonefight.PhoneFightActivity;

import java.util.ArrayList;
import java.util.List;

public class ChartboostInterstitialModel implements ChartboostDelegate {
	private static final String _TAG = ChartboostInterstitialModel.class.getSimpleName();
	
	private static ChartboostInterstitialModel instance = null;

	/**
	 * Created on the first call and kept for the life of the process; it has no activity until
	 * setActivity is called.
	 */
	public static ChartboostInterstitialModel getInstance() {
		if (instance == null)
			instance = new ChartboostInterstitialModel();
		return instance;
	}

	private PhoneFightActivity _phoneFightActivity;
	private Chartboost _cb;
	/**
	 * Hooks cached at activity creation; showInterstial also accepts other hooks, which it caches
	 * on first use.
	 */
	private List<String> _hooks = new ArrayList<String>();

	private ChartboostInterstitialModel() {
		_hooks.add("POST_FIGHT");
		_hooks.add("NEC_SIM");
	}

	public void setActivity(PhoneFightActivity phoneFightActivity) {
		_phoneFightActivity = phoneFightActivity;
	}

	/**
	 * Reads _phoneFightActivity, so setActivity must come first; the forwarding methods below
	 * dereference _cb and throw NullPointerException if called before this.
	 */
	public void onActivityCreate(Bundle savedInstanceState) {
		_cb = Chartboost.sharedChartboost();
		_cb.onCreate(_phoneFightActivity, "YOUR_CHARTBOOST_APP_ID",
				"YOUR_CHARTBOOST_APP_SIGNATURE", this);
		_cb.startSession();
		// Caching up front lets the first showInterstial for these hooks display at once instead
		// of only requesting a cache.
		for (String sHook : _hooks)
			_cb.cacheInterstitial(sHook);
	}

	public void onStart() {
		_cb.onStart(_phoneFightActivity);
	}

	public void onStop() {
		_cb.onStop(_phoneFightActivity);
	}

	public void onActivityResume() {
	}

	public void onActivityPause() {
	}

	public void onActivityResult(PhoneFightActivity phoneFightActivity, int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Drops the activity reference after the SDK is told, so the singleton no longer holds the
	 * destroyed activity.
	 */
	public void onActivityDestroy() {
		_cb.onDestroy(_phoneFightActivity);
		_phoneFightActivity = null;
	}

	public boolean onBackPressed() {
		return _cb.onBackPressed();
	}

	public void onActivitySaveInstanteState(Bundle outState) {
	}
	
	/**
	 * An uncached hook shows nothing: the call only starts caching, so the caller must try again
	 * later, e.g. a first call for a hook outside _hooks.
	 */
	public void showInterstial(String hook) {
		if (!_cb.hasCachedInterstitial(hook))
			_cb.cacheInterstitial(hook);
		else
			_cb.showInterstitial(hook);
	}

	/*
	 * ChartboostDelegate
	 */

	@Override
	public void didCacheInterstitial(final String hook) {
		MilLog.Debug(_TAG, "didCacheInterstitial('" + hook + "')");
	}

	@Override
	public void didCacheMoreApps() {
		MilLog.Debug(_TAG, "didCacheMoreApps()");
	}

	@Override
	public void didClickInterstitial(final String hook) {
		MilLog.Debug(_TAG, "didClickInterstitial('" + hook + "')");
	}

	@Override
	public void didClickMoreApps() {
		MilLog.Debug(_TAG, "didClickMoreApps()");
	}

	@Override
	public void didCloseInterstitial(final String hook) {
		MilLog.Debug(_TAG, "didCloseInterstitial('" + hook + "')");
	}

	@Override
	public void didCloseMoreApps() {
		MilLog.Debug(_TAG, "didCloseMoreApps()");
	}

	@Override
	public void didDismissInterstitial(final String hook) {
		MilLog.Debug(_TAG, "didDismissInterstitial('" + hook + "')");
		// Re-caching after each dismissal keeps the hook ready, so the next showInterstial takes
		// the show branch.
		_cb.cacheInterstitial(hook);
	}

	@Override
	public void didDismissMoreApps() {
		MilLog.Debug(_TAG, "didDismissMoreApps()");
	}

	@Override
	public void didFailToLoadInterstitial(final String hook) {
		MilLog.Debug(_TAG, "didFailToLoadInterstitial('" + hook + "')");
	}

	@Override
	public void didFailToLoadMoreApps() {
		MilLog.Debug(_TAG, "didFailToLoadMoreApps()");
	}

	@Override
	public void didShowInterstitial(final String hook) {
		MilLog.Debug(_TAG, "didShowInterstitial('" + hook + "')");
	}

	@Override
	public void didShowMoreApps() {
		MilLog.Debug(_TAG, "didShowMoreApps()");
	}

	/**
	 * True lets every cached interstitial display; the More Apps answers below return false, so
	 * that feature is neither requested nor shown.
	 */
	@Override
	public boolean shouldDisplayInterstitial(final String hook) {
		MilLog.Debug(_TAG, "shouldDisplayInterstitial('" + hook + "')");
		return true;
	}

	@Override
	public boolean shouldDisplayLoadingViewForMoreApps() {
		MilLog.Debug(_TAG, "shouldDisplayLoadingViewForMoreApps()");
		return false;
	}

	@Override
	public boolean shouldDisplayMoreApps() {
		MilLog.Debug(_TAG, "shouldDisplayMoreApps()");
		return false;
	}

	@Override
	public boolean shouldRequestInterstitial(final String hook) {
		MilLog.Debug(_TAG, "shouldRequestInterstitial('" + hook + "')");
		return true;
	}

	@Override
	public boolean shouldRequestInterstitialsInFirstSession() {
		MilLog.Debug(_TAG, "shouldRequestInterstitialsInFirstSession()");
		return true;
	}

	@Override
	public boolean shouldRequestMoreApps() {
		MilLog.Debug(_TAG, "shouldRequestMoreApps()");
		return false;
	}
}
