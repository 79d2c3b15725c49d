package com.flurry.android;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Stand-in for the Flurry Android SDK's FlurryAds: no ad server is reached. Once ads are
 * initialised an ad is available for any space; getAd then tells the listener the ad was opened.
 * What the player does next (closing it, leaving for the advertised app) the real SDK reports
 * through the listener's other callbacks; here their caller does that part.
 */
public class FlurryAds {

	private static boolean _initialized = false;
	private static FlurryAdListener _listener = null;

	public static void initializeAds(Context context) {
		_initialized = true;
	}

	public static void setAdListener(FlurryAdListener listener) {
		_listener = listener;
	}

	public static boolean isAdAvailable(Context context, String space, FlurryAdSize size, long timeout) {
		return _initialized;
	}

	public static boolean getAd(Context context, String space, ViewGroup viewGroup, FlurryAdSize size, long timeout) {
		if (!_initialized)
			return false;
		if (_listener != null)
			_listener.onAdOpened(space);
		return true;
	}

	private FlurryAds() {
	}
}
