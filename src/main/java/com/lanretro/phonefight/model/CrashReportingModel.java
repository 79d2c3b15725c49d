/*
 * Sets up ACRA crash reporting once, posting reports over HTTP to a URL supplied in a JSON
 * parameter object, and forwards Unity-side exceptions as reports. setParams is the entry point. A
 * "url" key triggers the one-time initialisation, which needs setActivity to have been called
 * first, since it takes the Application from the stored activity. Other keys are kept in a map, so
 * values that arrive before the URL are replayed into ACRA when it starts. Of the activity
 * lifecycle hooks, only destroy has an effect: it drops the activity reference.
 */
package com.lanretro.phonefight.model;

import android.content.Intent;
import android.os.Bundle;

import com.lanretro.phonefight.PhoneFightActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.acra.ACRA;
import org.acra.sender.HttpPostSender;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses Acra framework to do crash reporting
 *
 */
public class CrashReportingModel {
	
	private final static String _TAG = CrashReportingModel.class.getSimpleName();
	
	// Singleton
	private static CrashReportingModel instance;
	private CrashReportingModel() {
	}
	/**
	 * Creates the single instance lazily on first call.
	 */
	public static CrashReportingModel getInstance() {
		if (instance == null) {
			instance = new CrashReportingModel();
		}
		return instance;
	}
	
	private PhoneFightActivity _phoneFightActivity;
	
	/**
	 * Becomes true only after the first _init and never resets, so later "url" values are ignored.
	 */
	private boolean _bIsInit = false;
	/**
	 * Every custom key ever set, kept so that _init can replay the ones that came before it.
	 */
	private HashMap<String, String> _customParams = new HashMap<String, String>();
	
	public void setActivity(PhoneFightActivity phoneFightActivity) {
		_phoneFightActivity = phoneFightActivity;
	}
	
	//
	//Activity events
	//
	
	public void onActivityCreate(Bundle savedInstanceState) {
	}
	
	public void onActivityResume() {
	}
	
	public void onActivityPause() {
	}
	
	public void onActivityResult(PhoneFightActivity activity, int requestCode, int resultCode, Intent data) {
	}
	
	public void onActivityDestroy() {
		_phoneFightActivity = null;
	}

	public void onActivitySaveInstanteState(Bundle outState) {
		
	}
	
	//--
	
	private void _init(String sUrl) {
		// Only the first URL configures ACRA.
		if (!_bIsInit) {
			
			//Init ACRA
			ACRA.init(_phoneFightActivity.getApplication());
			
			//Remove all existing report senders, added previously by default
			ACRA.getErrorReporter().removeAllReportSenders();
			// After the defaults are removed, this sender is the only one, so reports go only to
			// sUrl.
			ACRA.getErrorReporter().addReportSender(new HttpPostSender(sUrl, null));
			
			//Send all prev set custom params
			Iterator<Map.Entry<String, String>> it = _customParams.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> entry = it.next();
				ACRA.getErrorReporter().putCustomData(entry.getKey(), entry.getValue());
			}
			
			_bIsInit = true;
		}
	}
	
	/**
	 * Keys whose value can't be read as a string are skipped. A Unity log and stack trace are sent
	 * as one report only when both appear in the same call, because the two locals start as null
	 * on each call.
	 */
	public void setParams(JSONObject params) {
		
		String sUnityLog = null;
		String sUnityStackTrace = null;
		
		Iterator<String> it = params.keys();
		while (it.hasNext()) {
			String sKey = it.next();
			String sVal;
			try {
				sVal = params.getString(sKey);
			} catch (JSONException e) {
				continue;
			}
			
			if (sKey.equals("url")) {
				_init(sVal);
			} else if (sKey.equals("UnityLogString")) {
				sUnityLog = sVal;
				// Whichever of the two Unity keys is read second triggers the send, so each pair
				// is reported once.
				_sendUnityUncaughtException(sUnityLog, sUnityStackTrace);
			} else if (sKey.equals("UnityStackTrace")) {
				sUnityStackTrace = sVal;
				_sendUnityUncaughtException(sUnityLog, sUnityStackTrace);
			} else {
				// If ACRA is already running, the value goes out at once. It is also always
				// stored, so before init it is replayed later. For example, with
				// {"user":"a","url":"u"} the user is buffered and then pushed during _init.
				if (_bIsInit) {
					ACRA.getErrorReporter().putCustomData(sKey, sVal);
				}
				_customParams.put(sKey, sVal);
			}
		}
	}
	
	private void _sendUnityUncaughtException(String sLog, String sStackTrace) {
		// If ACRA is not initialised, the Unity pair is dropped rather than queued.
		if (sLog != null && sStackTrace != null && _bIsInit) {
			String sLogKey = "UNITY_STRING_LOG";
			String sStackTraceKey = "UNITY_STRING_STACK_TRACE";
			ACRA.getErrorReporter().putCustomData(sLogKey, sLog);
			ACRA.getErrorReporter().putCustomData(sStackTraceKey, sStackTrace);
			// No throwable is given, so the report is built from the custom data just put.
			ACRA.getErrorReporter().handleException(null);
			//Remove to be ready for next time
			ACRA.getErrorReporter().removeCustomData(sLogKey);
			ACRA.getErrorReporter().removeCustomData(sStackTraceKey);
		}
	}
	
	/**
	 * Tells callers whether a URL has configured ACRA yet.
	 */
	public boolean isAcraInit() {
		return _bIsInit;
	}
}
