package com.chartboost.sdk;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Chartboost SDK's Chartboost: one instance, bound to the activity given to
 * onCreate, keeping which hooks have an interstitial cached and which one is shown. No ad server
 * is there, so caching always succeeds and nothing is drawn.
 */
public class Chartboost {

	private static Chartboost _shared;

	private Activity _activity;
	private ChartboostDelegate _delegate;
	private final Set<String> _cached = new HashSet<String>();
	private boolean _showing;
	private String _shownHook;

	public static Chartboost sharedChartboost() {
		if (_shared == null)
			_shared = new Chartboost();
		return _shared;
	}

	private Chartboost() {
	}

	/** Binds to a new activity: what was cached or shown for an earlier one is gone. */
	public void onCreate(Activity activity, String appId, String appSignature, ChartboostDelegate delegate) {
		_activity = activity;
		_delegate = delegate;
		_cached.clear();
		_showing = false;
	}

	/** The session would be reported to the ad server; there is none. */
	public void startSession() {
	}

	public void onStart(Activity activity) {
	}

	public void onStop(Activity activity) {
	}

	public void onDestroy(Activity activity) {
		if (activity == _activity) {
			_activity = null;
			_delegate = null;
			_cached.clear();
			_showing = false;
		}
	}

	public void cacheInterstitial(String hook) {
		if (_delegate != null && _delegate.shouldRequestInterstitial(hook)) {
			_cached.add(hook);
			_delegate.didCacheInterstitial(hook);
		}
	}

	public boolean hasCachedInterstitial(String hook) {
		return _cached.contains(hook);
	}

	/** Shows a cached interstitial, which then is no longer cached. */
	public void showInterstitial(String hook) {
		if (_delegate != null && _cached.contains(hook) && _delegate.shouldDisplayInterstitial(hook)) {
			_cached.remove(hook);
			_showing = true;
			_shownHook = hook;
			_delegate.didShowInterstitial(hook);
		}
	}

	/** Dismisses the interstitial shown, if any; true when the back key was used for that. */
	public boolean onBackPressed() {
		if (!_showing)
			return false;
		_showing = false;
		if (_delegate != null) {
			_delegate.didDismissInterstitial(_shownHook);
			_delegate.didCloseInterstitial(_shownHook);
		}
		return true;
	}
}
