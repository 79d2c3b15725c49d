package com.lanretro.fw.utils;

import android.util.Log;

public class MilLog {

	// Logging is disabled: messages are discarded
	public static final void Log(String _TAG, String msg, int level) {
	}

	public static final void Debug(String _TAG, String msg) {
		Log(_TAG, msg, Log.DEBUG);
	}

	public static final void Debug(String msg) {
		Debug(_TAG, msg);
	}

	public static final void Error(String _TAG, String msg) {
		Log(_TAG, msg, Log.ERROR);
	}

	public static final void Error(String msg) {
		Error(_TAG, msg);
	}

	/**
	 * A null or empty tag falls back to "MilLog". The prefix is added only once, e.g. "Geo"
	 * becomes "LanreTro::Geo" and "LanreTro::Geo" stays unchanged.
	 */
	private static String _getTag(String theTag) {
		String ret = theTag;
		if (ret == null || ret.length() <= 0)
			ret = _TAG;

		if (!ret.startsWith("LanreTro::"))
			ret = "LanreTro::" + ret;

		return ret;
	}

	public static final boolean DEBUG_ON = false;

	private static final String _TAG = MilLog.class.getSimpleName();

	private MilLog() {

	}
}
