/*
 * Robolectric tests that drive the game through GameHost with JSON command arrays. They check
 * which calls reach Flurry, read back as the messages logged under the Flurry tag. They also check
 * what the game answers through onRevenueActionResult or setCountryCode. Video commands end on
 * either a success carrying the command's gift or an error id read by errId.
 */
package com.lanretro.phonefight;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.lanretro.fw.events.StringEvent;
import com.lanretro.phonefight.events.MilFlurryAdEvent;
import com.lanretro.phonefight.model.revenue.MilFlurryAdListener;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsAndVideoJobsTest {

	/**
	 * Returns the message text of each Flurry-tagged log entry, in logging order.
	 */
	static List<String> flurry() {
		List<String> ret = new ArrayList<String>();
		for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("Flurry"))
			ret.add(i.msg);
		return ret;
	}

	/**
	 * Builds one stat command whose tagType and other fields are the given JSON fragment.
	 */
	static String stat(String param) {
		return "{\"type\":\"stat\",\"param\":{\"tagType\":" + param + "}}";
	}

	@Test
	public void statTagsReachFlurry() {
		GameHost h = GameHost.start().register("CmdSendStatTag", "stat");
		// Cleared after start, so the session-start logs are not part of the expected list.
		ShadowLog.clear();
		h.call("[" + stat("\"eventDemographics\",\"uid\":\"u1\",\"birthDate\":\"01/01/2000\",\"gender\":\"Male\",\"appVersion\":\"1.2\",\"lat\":48.5,\"lon\":2.25")
			+ "," + stat("\"event\",\"tag\":\"win\",\"params\":{\"n\":3},\"incPageViewCount\":true")
			+ "," + stat("\"eventError\",\"exception\":{\"name\":\"NPE\",\"reason\":\"x\"},\"error\":{\"code\":1}")
			+ "," + stat("\"eventError\",\"errorName\":\"E7\",\"error\":{\"name\":\"IO\",\"code\":3}") + "]");
		int age = Calendar.getInstance().get(Calendar.YEAR) - 2000;
		// A single demographics command logs five calls in field order, and incPageViewCount adds
		// onPageView right after the event's logEvent.
		assertEquals(Arrays.asList("setVersionName 1.2", "setUserId u1", "setAge " + age, "setGender 1",
			"setLocation 48.5 2.25", "logEvent win {n=3}", "onPageView", "onError 0 NPE - x java.lang.Exception",
			"onError E7 IO - 3 java.lang.Error"), flurry());
	}

	@Test
	public void startLogsCountryCodeEvents() throws Exception {
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		// The SIM and network codes differ so the two events can be told apart. Each is logged
		// upper-cased.
		shadowOf(tm).setSimCountryIso("xx");
		shadowOf(tm).setNetworkCountryIso("fr");
		GameHost.start();
		assertEquals(Arrays.asList("onStartSession YOUR_FLURRY_API_KEY", "logEvent CCResSim {cc=XX}",
			"logEvent CCResNtw {cc=FR}"), flurry());
		// The country code answered is the network one, still lower-case.
		assertEquals("fr", GameHost.last("setCountryCode").getString("result"));
	}

	/**
	 * The %s is filled with the quoted revenue type names, tried in order. Gift 5 comes back in a
	 * successful result.
	 */
	static final String WATCH = "[{\"type\":\"watch\",\"param\":{\"sortedRevenueTypes\":[%s],\"hook\":\"H\",\"gift\":5}}]";

	/**
	 * Asserts that the last answer is a failure and returns its error id.
	 */
	static String errId() {
		JSONObject r = GameHost.last("onRevenueActionResult");
		assertFalse(r.optBoolean("success"));
		return r.optJSONObject("result").optString("id");
	}

	@Test
	public void watchVideoThenExitGivesPayload() throws Exception {
		GameHost h = GameHost.start().register("CmdWatchVideo", "watch");
		final List<String> opened = new ArrayList<String>();
		// MilFlurryAdListener dispatches ON_AD_OPENED on the current activity, so this listener
		// records the space H.
		h.activity.addListener(MilFlurryAdEvent.ON_AD_OPENED, e -> opened.add(((StringEvent) e).theString()));
		h.call(String.format(WATCH, "\"flurry\""));
		assertEquals(Arrays.asList("H"), opened);
		// The video is open but not finished, so nothing has been answered yet.
		assertNull(GameHost.last("onRevenueActionResult"));
		// Leaving the app is the success path, and the command's gift 5 comes back in the result.
		MilFlurryAdListener.getInstance().onApplicationExit("H");
		JSONObject r = GameHost.last("onRevenueActionResult");
		assertTrue(r.getBoolean("success"));
		assertEquals(5, r.getJSONObject("result").getInt("gift"));
	}

	@Test
	public void videoClosedOrNoFlurryGivesErrors() {
		GameHost h = GameHost.start().register("CmdWatchVideo", "watch");
		h.call(String.format(WATCH, "\"flurry\""));
		MilFlurryAdListener.getInstance().onAdClosed("H");
		assertEquals("INT_ERR_ID__VIDEO_DID_NOT_FINISHED", errId());
		// closed while still in landscape: waits for portrait
		h.call(String.format(WATCH, "\"flurry\""));
		RuntimeEnvironment.setQualifiers("+land");
		int n = GameHost.sent().size();
		MilFlurryAdListener.getInstance().onAdClosed("H");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// After a second in landscape, no new message has been sent.
		assertEquals(n, GameHost.sent().size());
		RuntimeEnvironment.setQualifiers("+port");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Turning to portrait releases the held error, exactly one message.
		assertEquals(n + 1, GameHost.sent().size());
		assertEquals("INT_ERR_ID__VIDEO_DID_NOT_FINISHED", errId());
		// With only an unknown type listed, the not-enough-cash video error comes back.
		h.call(String.format(WATCH, "\"other\""));
		assertEquals("INT_ERR_ID__NOT_ENOUGH_CASH_VIDEO", errId());
	}
}
