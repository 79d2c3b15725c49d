/*
 * Groups the Flurry calls the game makes. Session and analytics calls go to FlurryAgent, and ad
 * checks and display go to FlurryAds. The private constructor leaves only the static methods, so
 * callers never hold an instance.
 */
package com.lanretro.phonefight.model.revenue;

import android.content.Context;
import android.view.ViewGroup;

import com.flurry.android.FlurryAdSize;
import com.flurry.android.FlurryAds;
import com.flurry.android.FlurryAgent;

import java.util.Map;

/**
 * Static entry points to the Flurry SDK (analytics and ads). Each one hands on to the SDK.
 */
public class MMFlurryHelper {

	/*
	 * Session
	 */

	public static void onStartSession(Context context, String apiKey) {
		FlurryAgent.onStartSession(context, apiKey);
	}

	public static void onEndSession(Context context) {
		FlurryAgent.onEndSession(context);
	}

	/*
	 * Analytics
	 */

	public static void logEvent(String tag) {
		FlurryAgent.logEvent(tag);
	}

	public static void logEvent(String tag, Map<String, String> params) {
		FlurryAgent.logEvent(tag, params);
	}

	public static void onPageView() {
		FlurryAgent.onPageView();
	}

	/**
	 * In the stat-tag test, an exception named NPE with reason x is logged here as id 0, message
	 * NPE - x and class java.lang.Exception.
	 */
	public static void onError(String errorId, String message, String errorClass) {
		FlurryAgent.onError(errorId, message, errorClass);
	}

	public static void setVersionName(String versionName) {
		FlurryAgent.setVersionName(versionName);
	}

	public static void setUserId(String userId) {
		FlurryAgent.setUserId(userId);
	}

	/**
	 * In the stat-tag test, a birth date in 2000 arrives here as the current year minus 2000.
	 */
	public static void setAge(int age) {
		FlurryAgent.setAge(age);
	}

	/**
	 * 0 for female, 1 for male.
	 */
	public static void setGender(byte gender) {
		FlurryAgent.setGender(gender);
	}

	public static void setLocation(float lat, float lon) {
		FlurryAgent.setLocation(lat, lon);
	}

	/*
	 * Ads
	 */

	public static void initializeAds(Context context) {
		FlurryAds.initializeAds(context);
	}

	/**
	 * FlurryAppsRevenueModel.hasApp calls this with the hook as space, FULLSCREEN and a timeout of
	 * 0.
	 */
	public static boolean isAdAvailable(Context context, String space, FlurryAdSize size, long timeout) {
		return FlurryAds.isAdAvailable(context, space, size, timeout);
	}

	/**
	 * Returns whether the ad of the space is being shown in viewGroup.
	 */
	public static boolean getAd(Context context, String space, ViewGroup viewGroup, FlurryAdSize size, long timeout) {
		// FlurryAppsRevenueModel.showApp calls this on the UI thread and answers Unity with the
		// no-app error when it returns false.
		return FlurryAds.getAd(context, space, viewGroup, size, timeout);
	}

	/**
	 * No instance is ever made; every member is static.
	 */
	private MMFlurryHelper() {
	}
}
