/*
 * Base revenue model with no videos (hasVideo and showVideo return false); sendToUnity wraps any
 * result in an onRevenueActionResult JSON message for Unity.
 */
package com.lanretro.phonefight.model.revenue.video;

import com.lanretro.fw.controller.MilUnityActivity;

import org.json.JSONObject;

public class BasicVideoRevenueModel {
	protected static final String kErrorIdNoVideo = "INT_ERR_ID__NOT_ENOUGH_CASH_VIDEO";
	protected static final String kErrorIdNotFinished = "INT_ERR_ID__VIDEO_DID_NOT_FINISHED";

	protected BasicVideoRevenueModel() {
	}

	public boolean hasVideo(String hook) {
		return false;
	}
	
	public boolean showVideo(String hook, JSONObject userInfo) {
		return false;
	}
	
	public void setRevenueVirtualCurrencyMode(boolean isVirtualCurrencyMode) {
	}

	public void sendToUnityNoMoreVideo() {
		sendToUnity(false, new Error(kErrorIdNoVideo));
	}

	public void sendToUnityVideoNotFinished() {
		sendToUnity(false, new Error(kErrorIdNotFinished));
	}

	public void sendToUnity(boolean success, Object result) {
		String sRes;
		// Example: new Error(kErrorIdNoVideo) yields
		// {"code":-1,"id":"INT_ERR_ID__NOT_ENOUGH_CASH_VIDEO"}, while an Error without a message
		// yields {"code":-1}.
		if (result instanceof Error) {
			sRes = "{\"code\":-1";
			Error err = (Error) result;
			if (err.getMessage() != null)
				sRes += ",\"id\":\"" + err.getMessage() + "\"";
			sRes += "}";
		} else if (result instanceof String) {
			// A String goes in unescaped, so it must already be valid JSON; a null result falls to
			// the JSONObject branch and throws NullPointerException.
			sRes = (String) result;
		} else {
			sRes = ((JSONObject) result).toString();
		}
		String toSend = "{\"type\":\"onRevenueActionResult\",\"param\":{\"success\":" + success + ",\"result\":" + sRes + "}}";
		MilUnityActivity.currentActivity.unitySendMessage(toSend);
	}
}
