package com.flurry.android;

/**
 * Stand-in for the Flurry Android SDK's FlurryAdListener: the callbacks the SDK makes about the
 * ad of a space (the space name is the argument).
 */
public interface FlurryAdListener {
	void onAdClicked(String space);

	void onAdClosed(String space);

	void onAdOpened(String space);

	void onApplicationExit(String space);

	void onRenderFailed(String space);

	boolean shouldDisplayAd(String space, FlurryAdType adType);

	void spaceDidFailToReceiveAd(String space);

	void spaceDidReceiveAd(String space);
}
