/*
 * Event carrying a JSONObject payload with its type; MilUnityActivity.unityCall builds one for
 * each incoming entry, with null when the entry has no param.
 */
package com.lanretro.fw.events;

import org.json.JSONObject;

//=================================================================================================
public class JsonEvent extends BasicEvent
//=================================================================================================
{
	protected JSONObject _json;

	public JsonEvent(String type, JSONObject json)
	{
		super(type);

		this.json(json);
	}

	public JSONObject json()
	{
		return this._json;
	}

	public void json(JSONObject json)
	{
		_json = json;
	}
}
