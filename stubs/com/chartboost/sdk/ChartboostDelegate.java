package com.chartboost.sdk;

/**
 * Stand-in for the Chartboost SDK's ChartboostDelegate: what the SDK asks and tells its host
 * about interstitials and the More Apps page.
 */
public interface ChartboostDelegate {

	boolean shouldRequestInterstitial(String hook);

	boolean shouldRequestInterstitialsInFirstSession();

	boolean shouldDisplayInterstitial(String hook);

	void didCacheInterstitial(String hook);

	void didFailToLoadInterstitial(String hook);

	void didShowInterstitial(String hook);

	void didClickInterstitial(String hook);

	void didDismissInterstitial(String hook);

	void didCloseInterstitial(String hook);

	boolean shouldRequestMoreApps();

	boolean shouldDisplayMoreApps();

	boolean shouldDisplayLoadingViewForMoreApps();

	void didCacheMoreApps();

	void didFailToLoadMoreApps();

	void didShowMoreApps();

	void didClickMoreApps();

	void didDismissMoreApps();

	void didCloseMoreApps();
}
