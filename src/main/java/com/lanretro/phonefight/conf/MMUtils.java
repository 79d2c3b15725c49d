/*
 * Static helpers that rebuild a key from four stored fragments, derive the app's two URL schemes
 * from the app_id string resource, and send URLs and native errors to Unity as JSON strings
 * through MilUnityActivity.currentActivity. HandleUrl ties them together: URLs claimed by
 * IsUrlForMobiMaster go to Unity, and the rest open through an Android VIEW intent.
 */
package com.lanretro.phonefight.conf;

import android.content.Intent;
import android.net.Uri;

import com.lanretro.fw.controller.MilUnityActivity;
import com.lanretro.fw.utils.MilUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class MMUtils {

	public static final String LAYOUT_KEY_APP_CATALOG = "LayoutKeyAppCatalog";
	public static final String LAYOUT_KEY_NATIVE_LOADER = "LayoutKeyNativeLoader";
	public static final String LAYOUT_KEY_VIDEO_TAKEOVER = "LayoutKeyVideoTakeover";
	public static final String LAYOUT_KEY_WEBVIEW = "LayoutKeyWebview";
	
	private static final ArrayList<String> _glks = new ArrayList<String>(4);
	
	private static int _osSdkInt = -1;
	
	public static final String GetGLK() {
		String ret = "";
		int i = 4;
		String tmp;
		while (i-- > 0) {
			tmp = _glks.get(i);
			if ((null == tmp) || (tmp.length() < 3)) {
				ret = null;
				break;
			}
			// Piece i loses i characters from each end, and pieces are appended from index 3 down
			// to 0. For example, "abcdefgh" at index 3 gives "de", while the piece at index 0 is
			// kept whole. A null piece, or one under three characters, makes the whole result
			// null.
			tmp = tmp.substring(i, tmp.length() - i);
			ret += tmp;
		}
		return ret;
	}
	public static final void setGlk(String k, int i) {
		while (_glks.size() < 4)
			_glks.add("");
		_glks.set(i, k);
	}

	public static boolean IsOsStrictlyLowerThan23() {
		// SDK_INT is read once and cached, with -1 meaning not yet read; the result is true only
		// for API level 8 (FROYO) or below.
		if (_osSdkInt < 0) _osSdkInt = android.os.Build.VERSION.SDK_INT;
		return (_osSdkInt <= android.os.Build.VERSION_CODES.FROYO);
	}
	
	public static final String GetFacebookAppId() {
		return MilUtils.GetResourceString("app_id", null);
	}

	public static final String GetFacebookUrlScheme() {
		return "fb" + GetFacebookAppId();
	}

	public static final String GetLanretroUrlScheme() {
		return "mil" + GetFacebookAppId();
	}
	
	public static final boolean IsUrlForMobiMaster(String url) {
		
		boolean ret = false;

		if (url.startsWith("mailto:"))
			ret = true;
		else if (url.contains("://"))
			ret = url.substring(0, url.indexOf("://")).equals(MMUtils.GetLanretroUrlScheme());
		
		return ret;
	}

	public static final boolean IsUrlFromFacebook(String url) {
		
		boolean ret = false;
		
		if (url.contains("://"))
			ret = url.substring(0, url.indexOf("://")).equals(MMUtils.GetFacebookUrlScheme());

		return ret;
	}

	public static void SendUrlToUnity(String absoluteUrl) {
		SendUrlToUnity(absoluteUrl, false);
	}

	public static void SendUrlToUnity(String absoluteUrl, boolean fromWebView) {
		// JSONObject.quote escapes and quotes the URL, while fromWebView is written as a bare true
		// or false.
		String toSend = "{\"type\":\"handleUrl\",\"param\":{\"success\":true,\"result\":{\"url\":" + JSONObject.quote(absoluteUrl) + ",\"fromWebview\":" + fromWebView + "}}}";
		MilUnityActivity.currentActivity.unitySendMessage(toSend);
	}
	
	public static void SendNativeErrorToUnity(String errId) {
		String toSend = "{\"type\":\"NTF_CMD_PROCESS_ERROR_FROM_NATIVE\",\"param\":{\"errId\":\"" + errId + "\"}}";
		MilUnityActivity.currentActivity.unitySendMessage(toSend);
	}
	
	public static boolean HandleUrl(String url) {
		boolean ret = false;
		if (IsUrlForMobiMaster(url)) {
			SendUrlToUnity(url);
			ret = true;
		}
		else {
			// Facebook-scheme URLs go to Unity and are still opened by the intent; ret stays false
			// for every URL not claimed above.
			if (IsUrlFromFacebook(url))
				SendUrlToUnity(url);
			Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
			MilUnityActivity.currentActivity.startActivity(browserIntent);
		}
		return ret;
	}
	
	private MMUtils() {
		
	}

}
