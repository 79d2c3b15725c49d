/*
 * Reads an optional "hook" string from a JSON event and asks the shared
 * ChartboostInterstitialModel to show an interstitial for it. The hook is null when the key is
 * absent, and a read failure returns before the model is called.
 */
package com.lanretro.phonefight.controller;

import com.lanretro.fw.controller.ICommand;
import com.lanretro.fw.events.IEvent;
import com.lanretro.fw.events.JsonEvent;
import com.lanretro.fw.utils.MilLog;
import com.lanretro.phonefight.model.revenue.interstitial.ChartboostInterstitialModel;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdShowInterstitial implements ICommand
{
	@Override
	public void execute(IEvent evt)
	{
		JSONObject js = ((JsonEvent)evt).json();
		MilLog.Debug( "CmdShowInterstitial.execute", js.toString() );
		
		String	hook				= null;

		try
		{
			if ( js.has("hook") )
				hook = js.getString("hook");
		}
		catch(JSONException e)
		{
			MilLog.Error( "CmdShowInterstitial.execute", "json error: " + e.getMessage() );
			return;
		}
		
		ChartboostInterstitialModel.getInstance().showInterstial(hook);
	}
}
