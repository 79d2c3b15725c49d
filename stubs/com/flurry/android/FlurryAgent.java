/*
 * Every public call only formats its arguments into one Log.i line through _log, and no state is
 * kept between calls, so they may come in any order.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Flurry Android SDK's FlurryAgent (analytics): no server is reached, so each
 * call writes one log line, tag "Flurry", "<method> <arguments>".
 */
public class FlurryAgent {

	public static final String TAG = "Flurry";

	private static void _log(String msg) {
		Log.i(TAG, msg);
	}

	public static void onStartSession(Context context, String apiKey) {
		_log("onStartSession " + apiKey);
	}

	public static void onEndSession(Context context) {
		_log("onEndSession");
	}

	public static void logEvent(String eventId) {
		_log("logEvent " + eventId);
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		_log("logEvent " + eventId + " " + parameters);
	}

	public static void onPageView() {
		_log("onPageView");
	}

	public static void onError(String errorId, String message, String errorClass) {
		_log("onError " + errorId + " " + message + " " + errorClass);
	}

	public static void setVersionName(String versionName) {
		_log("setVersionName " + versionName);
	}

	public static void setUserId(String userId) {
		_log("setUserId " + userId);
	}

	public static void setAge(int age) {
		_log("setAge " + age);
	}

	public static void setGender(byte gender) {
		_log("setGender " + gender);
	}

	public static void setLocation(float latitude, float longitude) {
		_log("setLocation " + latitude + " " + longitude);
	}

	private FlurryAgent() {
	}
}
