/*
 * Unity command that reads an action, its object URL and key, and an optional recipient from its
 * JsonEvent, then passes them to the UserModel singleton to publish.
 */
package com.lanretro.phonefight.controller;

import com.lanretro.fw.controller.ICommand;
import com.lanretro.fw.events.IEvent;
import com.lanretro.fw.events.JsonEvent;
import com.lanretro.fw.utils.MilLog;
import com.lanretro.phonefight.model.UserModel;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdFbPublishAction implements ICommand {

	@Override
	public void execute(IEvent event) {
		JSONObject js = ((JsonEvent)event).json();
		MilLog.Debug("CmdFbPublishAction.execute",js.toString());
		String action, objectUrl, objectKey, friendId;
		try {
			action = js.getString("action");
			objectUrl = js.getString("objectUrl");
			objectKey = js.getString("objectKey");
			// The to key is optional and stays null when absent. A missing action, objectUrl or
			// objectKey aborts the publish.
			friendId = null;
			if (js.has("to"))
				friendId = js.getString("to");
		}
		catch (JSONException e) {
			MilLog.Error("CmdFbPublishAction.execute", "json error: "+ e.getMessage());
			return;
		}
		UserModel.getInstance().fbPublishAction(action, objectUrl, objectKey, friendId);
	}

}
