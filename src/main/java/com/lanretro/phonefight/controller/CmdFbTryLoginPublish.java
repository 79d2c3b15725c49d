/*
 * Unity command that reads an optional list of extended permissions from its JsonEvent and asks
 * the UserModel singleton to log in with publish rights for them.
 */
package com.lanretro.phonefight.controller;

import com.lanretro.fw.controller.ICommand;
import com.lanretro.fw.events.IEvent;
import com.lanretro.fw.events.JsonEvent;
import com.lanretro.fw.utils.MilLog;
import com.lanretro.phonefight.model.UserModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CmdFbTryLoginPublish implements ICommand {

	@Override
	public void execute(IEvent event) {
		JSONObject js = ((JsonEvent)event).json();
		MilLog.Debug("CmdFbTryLoginPublish.execute",js.toString());
		
		List<String> aExtPerms = null;
		try {
			// Without extPerms the model receives null rather than an empty list. A malformed
			// extPerms value logs the error and skips the login entirely.
			if (js.has("extPerms")) {
				JSONArray extPerms = js.getJSONArray("extPerms");
				aExtPerms = new ArrayList<String>();
				int count = extPerms.length();
				for (int i = 0 ; i < count ; i++) {
					aExtPerms.add(extPerms.get(i).toString());
				}
			}
		}
		catch (JSONException e) {
			MilLog.Error("CmdFbTryLoginPublish.execute", "json error: "+ e.getMessage());
			return;
		}
		
		UserModel.getInstance().fbLoginPublishWithExtPerms(aExtPerms);
	}

}
