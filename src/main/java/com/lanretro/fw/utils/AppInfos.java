/*
 * Stores the application context and package name so that static calls can read application
 * meta-data from the manifest. init must run first, because getMetaDataValueString reads the
 * stored context.
 */
package com.lanretro.fw.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class AppInfos {

	private static String _TAG = "AppInfos";

	public static String PACKAGE_NAME;		

	private static Context _ctx;
	
	public static void init(Context context)
	{
		_ctx = context;
		
		PACKAGE_NAME = _ctx.getPackageName();
	}

	public static String getMetaDataValueString(String keyName) {
		String ret = null;
		
		try {
			// GET_META_DATA is required; without it ai.metaData is not filled in.
			ApplicationInfo ai = _ctx.getPackageManager().getApplicationInfo(_ctx.getPackageName(), PackageManager.GET_META_DATA);
			MilLog.Debug(_TAG, "getMetaDataValueString ai: "+ai);
			Bundle bundle = ai.metaData;
			MilLog.Debug(_TAG, "getMetaDataValueString bundle: "+bundle);
			// A missing key gives null. When the app has no meta-data at all, bundle is null and
			// the NullPointerException is caught, so the method also returns null.
			ret = bundle.getString(keyName);
		} catch (PackageManager.NameNotFoundException e) {
			MilLog.Debug(_TAG, "getMetaDataValueString Failed to load meta-data, NameNotFound: " + e.getMessage());
		} catch (NullPointerException e) {
			MilLog.Debug(_TAG, "getMetaDataValueString Failed to load meta-data, NullPointer: " + e.getMessage());
		}
		
		return ret;
	}

}
