/*
 * Unity command that picks which revenue model shows an app for a given hook. It maps the ordered
 * type names in the event to model singletons, keeping that order as priority. Each model is then
 * asked in turn whether it has an app for the hook; the first match shows it, and otherwise a
 * no-app error goes to Unity.
 */
package com.lanretro.phonefight.controller;

import com.lanretro.fw.controller.ICommand;
import com.lanretro.fw.events.IEvent;
import com.lanretro.fw.events.JsonEvent;
import com.lanretro.fw.utils.MilLog;
import com.lanretro.phonefight.model.revenue.apps.BasicAppsRevenueModel;
import com.lanretro.phonefight.model.revenue.apps.FlurryAppsRevenueModel;
import com.lanretro.phonefight.model.revenue.apps.SponsorpayAppsRevenueModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CmdDownloadApp implements ICommand {
	
	private static final String kRevenueTypeFlurry = "flurry";
	private static final String kRevenueTypeSponsorpay = "sponsorpay";

	/**
	 * Hook of the latest request; it stays on the instance after execute returns.
	 */
	private String sHook = null;
	
	@Override
	public void execute(IEvent event) {
		JSONObject js = ((JsonEvent)event).json();
		MilLog.Debug("CmdDownloadApp.execute",js.toString());
		
		JSONArray sortedRevenueTypes = null;
		int typesCount;
		String sType = null;
		ArrayList<BasicAppsRevenueModel> sortedRevenueModels = new ArrayList<BasicAppsRevenueModel>();
		try {
			sortedRevenueTypes = js.getJSONArray("sortedRevenueTypesDlApp");
			typesCount = sortedRevenueTypes.length();
			for (int i=0 ; i<typesCount ; i++) {
				sType = sortedRevenueTypes.getString(i);
				// Names other than flurry and sponsorpay are skipped. So ["sponsorpay","flurry"]
				// tries Sponsorpay first, and an empty array leads straight to the no-app error.
				if (sType.equals(kRevenueTypeFlurry))
					sortedRevenueModels.add(FlurryAppsRevenueModel.getInstance());
				else if (sType.equals(kRevenueTypeSponsorpay))
					sortedRevenueModels.add(SponsorpayAppsRevenueModel.getInstance());
			}
			
			sHook = js.getString("hook");
		}
		catch (JSONException e) {
			// A missing array or hook aborts with only a log entry, and Unity gets no error
			// message.
			MilLog.Error("CmdDownloadApp.execute", "json error: "+ e.getMessage());
			return;
		}
		
		// get the first model having an app config for the current hook
		BasicAppsRevenueModel mRevenue = null;
		BasicAppsRevenueModel m;
		int nModels = sortedRevenueModels.size();
		for (int i=0 ; i<nModels ; i++) {
			m = sortedRevenueModels.get(i);
			if (m.hasApp(sHook)) {
				mRevenue = m;
				break;
			}
		}
		
		if (null == mRevenue) // if no app config for this hook, send No App Error to unity
			FlurryAppsRevenueModel.getInstance().sendNoAppErrorToUnity();
		else // display the app
			mRevenue.showApp(sHook, js);
	}

}
