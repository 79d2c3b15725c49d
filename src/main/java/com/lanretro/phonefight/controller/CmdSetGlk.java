/*
 * Reads a required string "k" and int "i" from a JSON event. On the UI thread of the current
 * activity it passes them to MMUtils.setGlk, then calls pfa.initiab only if MMUtils.GetGLK returns
 * non-null. A missing or unreadable field logs an error and stops; nothing happens without a
 * current activity.
 */
package com.lanretro.phonefight.controller;

import com.lanretro.fw.controller.ICommand;
import com.lanretro.fw.controller.MilUnityActivity;
import com.lanretro.fw.events.IEvent;
import com.lanretro.fw.events.JsonEvent;
import com.lanretro.fw.utils.MilLog;
import com.lanretro.phonefight.PhoneFightActivity;
import com.lanretro.phonefight.conf.MMUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdSetGlk implements ICommand
{
	@Override
	public void execute(IEvent evt)
	{
		JSONObject js = ((JsonEvent)evt).json();
		MilLog.Debug( "CmdSetGlk.execute", js.toString() );

		String				sk				= null;
		int					i				= 0;
		
		try
		{
			sk = js.getString("k");
			i = js.getInt("i");
		}
		catch(JSONException e)
		{
			MilLog.Error( "CmdSetGlk.execute", "json error: " + e.getMessage() );
			return;
		}

		MilUnityActivity mua = MilUnityActivity.currentActivity;
		if ( mua != null )
		{
			final PhoneFightActivity		pfa = (PhoneFightActivity)mua;
			final String					skf = sk;
			final int						iF = i;
			
			pfa.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					MMUtils.setGlk( skf, iF );
					// The null check runs after setGlk, so it sees the value just stored.
					if ( MMUtils.GetGLK() != null )
						pfa.initiab();
				}
			});
		}
	}

}
