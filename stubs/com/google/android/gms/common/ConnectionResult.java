package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for Google Play services' ConnectionResult: the outcome of a connection or a load, an
 * error code and, when the user can fix it (signing in), the screen that does so.
 */
public class ConnectionResult {

	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;
	public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
	public static final int SERVICE_DISABLED = 3;
	public static final int SIGN_IN_REQUIRED = 4;
	public static final int INVALID_ACCOUNT = 5;
	public static final int RESOLUTION_REQUIRED = 6;
	public static final int NETWORK_ERROR = 7;
	public static final int INTERNAL_ERROR = 8;
	public static final int SERVICE_INVALID = 9;
	public static final int DEVELOPER_ERROR = 10;
	public static final int LICENSE_CHECK_FAILED = 11;

	private final int _errorCode;
	private final Intent _resolution;

	public ConnectionResult(int errorCode, Intent resolution) {
		_errorCode = errorCode;
		_resolution = resolution;
	}

	public int getErrorCode() {
		return _errorCode;
	}

	public boolean hasResolution() {
		return _resolution != null;
	}

	/** Starts the screen that resolves the error; its answer comes to the activity's onActivityResult. */
	public void startResolutionForResult(Activity activity, int requestCode) {
		activity.startActivityForResult(_resolution, requestCode);
	}

	@Override
	public String toString() {
		return "ConnectionResult{errorCode=" + _errorCode + ", resolution=" + _resolution + "}";
	}
}
