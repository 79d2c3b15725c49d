/*
 * Unity command that reads a sound effect's id and file from its JsonEvent and asks the SoundModel
 * singleton to play it.
 */
package com.lanretro.phonefight.controller;

import com.lanretro.fw.controller.ICommand;
import com.lanretro.fw.events.IEvent;
import com.lanretro.fw.events.JsonEvent;
import com.lanretro.fw.utils.MilLog;
import com.lanretro.phonefight.model.SoundModel;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdAudioPlayFx implements ICommand {

	@Override
	public void execute(IEvent event) {
		JSONObject js = ((JsonEvent)event).json();
		MilLog.Debug("CmdAudioPlayFx.execute",js.toString());
		String assetID, file;
		try {
			assetID = js.getString("id");
			file = js.getString("file");
			
		}
		catch (JSONException e) {
			// Both keys are required: if either is missing, nothing plays and only the error is
			// logged.
			MilLog.Error("CmdAudioPlayFx.execute", "json error: "+ e.getMessage());
			return;
		}
		
		SoundModel.getInstance().playFx(assetID, file);
	}

}
