package com.lanretro.phonefight.model.revenue.apps;

import com.lanretro.phonefight.model.revenue.video.BasicVideoRevenueModel;

import org.json.JSONObject;

/**
 * Base class whose defaults report that no app exists. Subclasses override hasApp and showApp.
 * The onRevenueActionResult message (sendToUnity) is the video models' own.
 */
public class BasicAppsRevenueModel extends BasicVideoRevenueModel {
	protected static final String kErrorIdNoApp = "INT_ERR_ID__NOT_ENOUGH_CASH_DLAPP";

	protected BasicAppsRevenueModel() {
	}

	public boolean hasApp(String hook) {
		return false;
	}

	public boolean showApp(String hook, JSONObject userInfo) {
		return false;
	}

	public void sendNoAppErrorToUnity() {
		sendToUnity(false, new Error(kErrorIdNoApp));
	}
}
