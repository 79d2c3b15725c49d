/*
 * Unity command that collects optional news feed fields, extended permissions and a dialog flag
 * from its JsonEvent, then passes them to the UserModel singleton to publish.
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

public class CmdFbPublishNewsFeed implements ICommand {

	@Override
	public void execute(IEvent event) {
		JSONObject js = ((JsonEvent)event).json();
		MilLog.Debug("CmdFbPublishNewsFeed.execute",js.toString());
		// Each text field is optional and stays null when its key is absent.
		String
			name = null,
			caption = null,
			description = null,
			picture = null,
			link = null,
			to = null,
			message = null;
		List<String> aExtPerms = null;
		boolean isDialogMode = false;
		try {
			if (js.has("name"))
				name = js.getString("name");
			if (js.has("caption"))
				caption = js.getString("caption");
			if (js.has("description"))
				description = js.getString("description");
			if (js.has("picture"))
				picture = js.getString("picture");
			if (js.has("link"))
				link = js.getString("link");
			if (js.has("to"))
				to = js.getString("to");
			if (js.has("message"))
				message = js.getString("message");
			if (js.has("extPerms")) {
				JSONArray extPerms = js.getJSONArray("extPerms");
				// aExtPerms stays null without the extPerms key but becomes an empty list for an
				// empty array. Each element is added through toString, so a number 5 becomes "5".
				aExtPerms = new ArrayList<String>();
				int count = extPerms.length();
				for (int i = 0 ; i < count ; i++) {
					aExtPerms.add(extPerms.get(i).toString());
				}
			}
			// Only the value 1 turns dialog mode on. A value that cannot be read as an int throws
			// and cancels the whole publish.
			if (js.has("isDialogMode"))
				if (js.getInt("isDialogMode") == 1)
					isDialogMode = true;
				else
					isDialogMode = false;
		}
		catch (JSONException e) {
			MilLog.Error("CmdFbPublishNewsFeed.execute", "json error: "+ e.getMessage());
			return;
		}
		// The model takes link before picture, and message before to.
		UserModel.getInstance().fbPublishNewsFeed(name, caption, description, link, picture, message, to, isDialogMode, aExtPerms);
	}

}
