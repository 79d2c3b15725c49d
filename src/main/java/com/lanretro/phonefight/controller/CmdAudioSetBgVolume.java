/*
 * Unity command that reads a volume from its JsonEvent and passes it to the SoundModel singleton
 * as the background volume.
 */
package com.lanretro.phonefight.controller;

import com.lanretro.fw.controller.ICommand;
import com.lanretro.fw.events.IEvent;
import com.lanretro.fw.events.JsonEvent;
import com.lanretro.fw.utils.MilLog;
import com.lanretro.phonefight.model.SoundModel;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdAudioSetBgVolume implements ICommand {

	@Override
	public void execute(IEvent event) {
		JSONObject js = ((JsonEvent)event).json();
		MilLog.Debug("CmdAudioSetBgVolume.execute",js.toString());
		Float vol;
		try {
			// The JSON number is narrowed from double to float before boxing; a missing volume key
			// aborts the command after logging.
			vol = (float) js.getDouble("volume");
		}
		catch (JSONException e) {
			MilLog.Error("CmdAudioSetBgVolume.execute", "json error: "+ e.getMessage());
			return;
		}
		
		SoundModel.getInstance().setBgVolume(vol);
	}

}
