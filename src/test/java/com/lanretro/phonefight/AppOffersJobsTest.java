/*
 * Robolectric tests of the download-app command. The sortedRevenueTypesDlApp list is tried in
 * order. SponsorPay answers through the offer wall's activity result and Flurry through its ad
 * callbacks. Failures come back as the no-app error id, and a command without a hook sends
 * nothing.
 */
package com.lanretro.phonefight;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lanretro.phonefight.conf.MMUtils;
import com.lanretro.phonefight.model.revenue.MilFlurryAdListener;
import com.lanretro.phonefight.model.revenue.apps.SponsorpayAppsRevenueModel;
import com.sponsorpay.SponsorPay;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AppOffersJobsTest {

	/**
	 * The first %s takes the quoted type names. The second takes extra fields such as hook and
	 * gift, each with its leading comma.
	 */
	static final String DL = "[{\"type\":\"dl\",\"param\":{\"sortedRevenueTypesDlApp\":[%s]%s}}]";

	static GameHost dl(String types, String more) {
		GameHost h = GameHost.start().register("CmdDownloadApp", "dl");
		h.call(String.format(DL, types, more));
		return h;
	}

	static JSONObject result() {
		return GameHost.last("onRevenueActionResult");
	}

	/**
	 * The expected id equals BasicAppsRevenueModel.kErrorIdNoApp.
	 */
	static void assertNoApp() {
		assertFalse(result().optBoolean("success"));
		assertEquals("INT_ERR_ID__NOT_ENOUGH_CASH_DLAPP", result().optJSONObject("result").optString("id"));
	}

	@Test
	public void sponsorpayOfferWallOkGivesPayload() throws Exception {
		GameHost h = dl("\"sponsorpay\",\"flurry\"", ",\"hook\":\"H\",\"gift\":5");
		ShadowActivity sa = shadowOf(h.activity);
		// sponsorpay is listed first, so its offer wall is the activity started.
		ShadowActivity.IntentForResult wall = sa.getNextStartedActivityForResult();
		assertEquals(SponsorPay.ACTION_OFFER_WALL, wall.intent.getAction());
		// onActivityResult ignores any other request code, so no answer goes out.
		SponsorpayAppsRevenueModel.getInstance().onActivityResult(wall.requestCode + 1, Activity.RESULT_OK, null);
		assertNull(result());
		// The real request code reaches the model, and RESULT_OK sends the stored userInfo, gift
		// included.
		sa.receiveResult(wall.intent, Activity.RESULT_OK, null);
		assertTrue(result().getBoolean("success"));
		assertEquals(5, result().getJSONObject("result").getInt("gift"));
		h.call(String.format(DL, "\"sponsorpay\"", ",\"hook\":\"H\""));
		// A cancelled offer wall gives the no-app error.
		sa.receiveResult(sa.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertNoApp();
	}

	@Test
	public void flurryAppExitGivesSuccessClosedGivesNoApp() throws Exception {
		GameHost h = dl("\"flurry\"", ",\"hook\":\"H\",\"gift\":5");
		// showApp asks the activity for this layout to show the catalog in.
		assertTrue(h.activity.hasLayoutWithID(MMUtils.LAYOUT_KEY_APP_CATALOG));
		assertNull(result());
		// Leaving the app is Flurry's only success, and closing the ad gives the no-app error.
		MilFlurryAdListener.getInstance().onApplicationExit("H");
		assertEquals(5, result().getJSONObject("result").getInt("gift"));
		h.call(String.format(DL, "\"flurry\"", ",\"hook\":\"H\""));
		MilFlurryAdListener.getInstance().onAdClosed("H");
		assertNoApp();
	}

	@Test
	public void emptyListGivesNoAppMissingHookDropsCommand() {
		// An empty type list answers with the no-app error at once.
		GameHost h = dl("", ",\"hook\":\"H\"");
		assertNoApp();
		int n = GameHost.sent().size();
		// Without a hook, nothing is sent and no offer wall is started.
		h.call(String.format(DL, "\"sponsorpay\"", ""));
		assertEquals(n, GameHost.sent().size());
		assertNull(shadowOf(h.activity).getNextStartedActivityForResult());
	}

	@Test
	public void referrerBroadcastReachesSponsorPay() {
		GameHost.start();
		// nanoTime makes the referrer unique to this run, so a value left from earlier cannot
		// match.
		String ref = "utm_source=t" + System.nanoTime();
		RuntimeEnvironment.getApplication().sendBroadcast(
			new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", ref));
		// Lets the broadcast be delivered before the referrer is read back.
		GameHost.idle();
		assertEquals(ref, SponsorPay.getReferrer());
	}
}
