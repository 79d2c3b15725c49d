package com.lanretro.fw.utils.udid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The device's unique id: made once, then kept in the app's SharedPreferences so that every start
 * gives the same one.
 */
public class UserId {

	private static final String PREFS_NAME = "com.lanretro.fw.utils.udid";
	private static final String PREF_KEY = "userId";

	private final String _id;

	private UserId(String id) {
		_id = id;
	}

	/**
	 * A null name uses the default preferences file.
	 */
	public static UserId make(Context context, String prefsName) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName != null ? prefsName : PREFS_NAME, Context.MODE_PRIVATE);
		String id = prefs.getString(PREF_KEY, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString(PREF_KEY, id).commit();
		}
		return new UserId(id);
	}

	@Override
	public String toString() {
		return _id;
	}
}
