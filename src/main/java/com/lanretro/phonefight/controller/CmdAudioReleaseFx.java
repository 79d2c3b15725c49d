/*
 * Unity command that reads a sound effect's id from its JsonEvent and asks the SoundModel
 * singleton to release it.
 */
package com.lanretro.phonefight.controller;

import com.lanretro.fw.controller.ICommand;
import com.lanretro.fw.events.IEvent;
import com.lanretro.fw.events.JsonEvent;
import com.lanretro.fw.utils.MilLog;
import com.lanretro.phonefight.model.SoundModel;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdAudioReleaseFx implements ICommand {

	@Override
	public void execute(IEvent event) {
		JSONObject js = ((JsonEvent)event).json();
		MilLog.Debug("CmdAudioReleaseFx.execute",js.toString());
		String assetID;
		try {
			assetID = js.getString("id");
			
		}
		catch (JSONException e) {
			// Without an id key, nothing is released and only the error is logged.
			MilLog.Error("CmdAudioReleaseFx.execute", "json error: "+ e.getMessage());
			return;
		}
		
		SoundModel.getInstance().releaseFX(assetID);
	}

}
