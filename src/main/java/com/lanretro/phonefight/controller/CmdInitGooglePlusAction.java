/*
 * Reads a JSON event with a required "action" string and an optional "param" object, logs the raw
 * payload, and passes both to the shared GooglePlayServicesManager instance. If "action" is
 * missing or not readable, the error is logged and the manager is never called.
 */
package com.lanretro.phonefight.controller;

import com.lanretro.fw.controller.ICommand;
import com.lanretro.fw.events.IEvent;
import com.lanretro.fw.events.JsonEvent;
import com.lanretro.fw.model.viral.googleplus.GooglePlayServicesManager;
import com.lanretro.fw.utils.MilLog;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdInitGooglePlusAction implements ICommand
{
	final private static String	_TAG	= CmdInitGooglePlusAction.class.getSimpleName();

	@Override
	public void execute(IEvent evt)
	{
		JSONObject js = ((JsonEvent)evt).json();
		MilLog.Debug( _TAG, js.toString() );

		String				action		= null;
		JSONObject actionParam = null;

		try
		{
			action = js.getString("action");
			// actionParam stays null when "param" is absent, so initAction then receives null as
			// its second argument.
			if ( js.has("param") )
				actionParam = js.getJSONObject("param");
		}
		catch ( JSONException e )
		{
			MilLog.Error( _TAG, "json error: " + e.getMessage() );
			return;
		}

		GooglePlayServicesManager.getInstance().initAction( action, actionParam );
	}
}
