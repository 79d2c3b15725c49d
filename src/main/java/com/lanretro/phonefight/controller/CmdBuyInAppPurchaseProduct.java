/*
 * Unity command that reads a product id, plus optional purchInd and pl values, from its JsonEvent
 * and starts a purchase through the InAppBillingModel singleton.
 */
package com.lanretro.phonefight.controller;

import com.lanretro.fw.controller.ICommand;
import com.lanretro.fw.events.IEvent;
import com.lanretro.fw.events.JsonEvent;
import com.lanretro.fw.utils.MilLog;
import com.lanretro.phonefight.model.revenue.inapp.InAppBillingModel;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdBuyInAppPurchaseProduct implements ICommand {

	@Override
	public void execute(IEvent event) {
		JSONObject js = ((JsonEvent)event).json();
		MilLog.Debug("CmdBuyInAppPurchaseProduct.execute",js.toString());
		
		String productId, pl;
		int purchInd;
		try {
			productId = js.getString("productId");
			// These are the defaults when the optional keys are absent: purchInd 1 and an empty
			// pl. Only productId is required.
			purchInd = 1;
			pl = "";
			if (js.has("purchInd"))
				purchInd = js.getInt("purchInd");
			if (js.has("pl"))
				pl = js.getString("pl");
		}
		catch (JSONException e) {
			MilLog.Error("CmdBuyInAppPurchaseProduct.execute", "json error: "+ e.getMessage());
			return;
		}
		
		// Lowercasing with Locale.US keeps the id independent of the device language.
		InAppBillingModel.getInstance().buyProduct(productId.toLowerCase(Locale.US), purchInd, pl);
				
	}

}
