/*
 * Unity host activity that bridges Unity and Java in both directions. Outgoing messages are JSON
 * strings sent to Unity through unitySendMessage. Incoming ones arrive as a JSON array in
 * unityCall, where addCommands entries register command classes with the FrontController and every
 * other entry is dispatched as a JsonEvent. The activity is itself the event dispatcher and
 * forwards to a BasicEventDispatcher, so onCreate must have built both the controller and the
 * dispatcher before any call arrives. It also caches version and device identifiers and turns
 * orientation changes into events.
 */
package com.lanretro.fw.controller;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;

import com.lanretro.fw.events.BasicEventDispatcher;
import com.lanretro.fw.events.IEvent;
import com.lanretro.fw.events.IEventDispatcher;
import com.lanretro.fw.events.IEventListener;
import com.lanretro.fw.events.JsonEvent;
import com.lanretro.fw.events.MilUnityActivityEvent;
import com.lanretro.fw.utils.AppInfos;
import com.lanretro.fw.utils.MilLog;
import com.lanretro.fw.utils.udid.UserId;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//=================================================================================================
public class MilUnityActivity extends UnityPlayerActivity implements IEventDispatcher
//=================================================================================================
{

	/**
	 * Most recently created instance; only onCreate assigns it.
	 */
	public static MilUnityActivity currentActivity = null;

	protected FrontController  _fc;
	protected BasicEventDispatcher  _ed;
	/**
	 * Last orientation seen, so only a real change raises an event.
	 */
	protected int _currentOrientation;

	/**
	 * The four strings are lazy caches filled by their getters; null means not computed yet, and a
	 * failed lookup leaves null so the next call tries again.
	 */
	private String _sAppVersionNameFull = null;
	private String _sAppVersionNameFormatted = null;
	private String _sDeviceID;
	private String _sUniqueDeviceID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentActivity = this;

		// init app infos before processing any event
		AppInfos.init(this);

		// FrontController derives its command package from this object's runtime class, so a
		// subclass in com.lanretro.phonefight looks up commands in
		// com.lanretro.phonefight.controller. Its addCommand subscribes through this activity,
		// which needs _ed, created next.
		_fc = new FrontController(this);
		_ed = new BasicEventDispatcher(this);

		_currentOrientation = getResources().getConfiguration().orientation;
	}

	// ==============================================================================================
	// callback
	// ==============================================================================================
	@Override
	public void onConfigurationChanged(Configuration newConf)
	{
		super.onConfigurationChanged(newConf);

		// Other configuration changes pass through without an event.
		if(newConf.orientation != _currentOrientation)
		{
			_currentOrientation = newConf.orientation;
			dispatchEvent(new MilUnityActivityEvent(MilUnityActivityEvent.ON_SCREEN_ORIENTATION_CHANGED));
		}
	}

	@Override
	protected void onStart()
	{
		// Unity is told the app is entering the foreground before the framework's onStart runs;
		// onResume below does the same with its own message.
		unitySendMessage("{\"type\":\"onAppWillEnterForeground\"}");
		super.onStart();
	}
	
	@Override 
	protected void onResume() {
		unitySendMessage("{\"type\":\"onAppDidBecomeActive\"}");
		super.onResume();
	}

	// ==============================================================================================
	// app informations 
	// ==============================================================================================
	/**
	 * @return the full version name retrieved from the manifest
	 */
	public String getAppVersionNameFull()
	{
		if(_sAppVersionNameFull != null) return _sAppVersionNameFull;

		try
		{
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			_sAppVersionNameFull = pInfo.versionName;
		}
		catch(PackageManager.NameNotFoundException e)
		{
			MilLog.Error("PhoneFightActivity", "Cant find bundle version: " + e.getMessage());
			e.printStackTrace();
		}

		return _sAppVersionNameFull;
	}

	/**
	 * @return the version name formated as x.y
	 */
	public String getAppVersionNameFormated()
	{
		if(_sAppVersionNameFormatted != null) return _sAppVersionNameFormatted;

		String full = getAppVersionNameFull();
		if(full == null)
		{
			return null;
		}

		// Keeps the first two dot-separated parts, so "1.4.2" becomes "1.4"; the name needs at
		// least one dot, or the second nextToken throws NoSuchElementException.
		StringTokenizer tokens = new StringTokenizer(full, ".");
		_sAppVersionNameFormatted = tokens.nextToken() + "." + tokens.nextToken();
		return _sAppVersionNameFormatted;
	}

	/**
	 * @return the unique ID used to identify the user's device if NULL, mean that the ID does not exist on the device.
	 */
	public String getDeviceID()
	{
		if(_sDeviceID == null)
		{
			_sDeviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		}

		return _sDeviceID;
	}

	/**
	 * @return the unique ID of the device
	 */
	public String getUniqueDeviceID()
	{
		if (_sUniqueDeviceID == null)
		{
			UserId userId = UserId.make(this, null);
			_sUniqueDeviceID = userId.toString();
		}

		return _sUniqueDeviceID;
	}

    // ============================================================================================
    // dispatch calls
    // ============================================================================================
    public void unitySendMessage(String json) {
    	// Every outgoing message goes to the NativeCall method of the Unity object named
    	// NativeBridge, with the JSON as its only argument.
    	UnityPlayer.UnitySendMessage("NativeBridge", "NativeCall", json);
    }

    /**
     * Expects an array such as
     * [{"type":"addCommands","param":{"commands":[{"command":"StartCmd","event":"START"}]}},{"type":"START"}].
     * Entries run in order, so the START entry here is already handled by StartCmd if that class
     * loads.
     */
    public void unityCall(String sJson)
    {
    	MilLog.Debug("MilUnityActivity", "unityCall = " + sJson);
        try {
        	JSONArray aJsons = new JSONArray(sJson);
			int numCmds = aJsons.length();
			for(int i = 0; i < numCmds; i++)
			{
	            JSONObject jsCmd = aJsons.getJSONObject(i);

				// A missing type throws JSONException, which ends the whole loop; an empty type is
				// only logged and skipped.
				String sType = jsCmd.getString("type");
				if((sType != null)&&(sType.length() > 0))
				{
					if(sType.equals("addCommands"))
					{
						JSONArray jsAddedCommands = jsCmd.getJSONObject("param").getJSONArray("commands");
						int nAddedCmdNum = jsAddedCommands.length();
						for(int j = 0; j < nAddedCmdNum; j++)
						{
							JSONObject jsAddedCommand = jsAddedCommands.getJSONObject(j);

							// The result of addCommand is ignored, so duplicate or unloadable
							// commands are only logged by the controller.
							_fc.addCommand(jsAddedCommand.getString("command"), jsAddedCommand.getString("event"));
						}
					}
					else
					{
						// Without a param the event's json is null, which listeners must expect.
						JSONObject object = null;
						if (jsCmd.has("param"))
							object = jsCmd.getJSONObject("param");

			            dispatchEvent(new JsonEvent(sType, object));
					}
		        }
		        else
		        {
		        	MilLog.Error("UnityBridge.unityCall", "type de la notification a propager indefini.");
		        }
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }

	// ==============================================================================================
	// EventDispatcher shortcuts
	// ==============================================================================================
	@Override
	public void addListener(String type, IEventListener listener) 
	{
		_ed.addListener(type, listener);
	}

	@Override
	public void removeListener(String type, IEventListener listener) 
	{
		_ed.removeListener(type, listener);
	}

	@Override
	public boolean hasListener(String type, IEventListener listener) 
	{
		return _ed.hasListener(type, listener);
	}

	@Override
	public void dispatchEvent(IEvent event) 
	{
		_ed.dispatchEvent(event);
	}

	// ==============================================================================================
	public int getCurrentOrientation()
	{
		// Reads the live configuration rather than _currentOrientation.
		return getResources().getConfiguration().orientation;
	}

}
