/*
 * Checks what the activity tells the game while starting, how the country code is chosen, how
 * commands are bound to event types through unityCall and through FrontController, and the screen
 * orientation event. Each test begins with GameHost.start(), which resets the singletons and
 * clears the log, so GameHost.sent and GameHost.last see only that start's messages. The default
 * locale is process-wide state, so it is saved in a field and put back after each test.
 */
package com.lanretro.phonefight;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Configuration;
import android.telephony.TelephonyManager;

import com.lanretro.fw.controller.FrontController;
import com.lanretro.fw.events.IEvent;
import com.lanretro.fw.events.JsonEvent;
import com.lanretro.fw.events.MilUnityActivityEvent;
import com.lanretro.phonefight.conf.MMUtils;
import com.lanretro.phonefight.view.loader.LoadingUIC;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start, the command registry, rotation. */
@RunWith(RobolectricTestRunner.class)
public class CoreJobsTest {

	/**
	 * JUnit builds one instance per test, so this holds the locale from before that test changed
	 * it.
	 */
	private final Locale _locale = Locale.getDefault();

	@After
	public void restoreLocale() {
		// Without this, Locale.CANADA or the xx_ZZ locale would stay the default for any later
		// test in the same JVM.
		Locale.setDefault(_locale);
	}

	/**
	 * The type of every message since the last start, in order; optString turns a message without
	 * "type" into an empty string instead of throwing.
	 */
	private static List<String> types() {
		List<String> ret = new ArrayList<String>();
		for (JSONObject js : GameHost.sent())
			ret.add(js.optString("type"));
		return ret;
	}

	private static TelephonyManager telephony() {
		// The cast is needed because getSystemService returns Object; the tests pass the result to
		// shadowOf to set SIM and network countries.
		return (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
	}

	@Test
	public void startTellsTheGameAndShowsTheLoader() throws Exception {
		// Set before start, because the country code is sent while the activity starts.
		shadowOf(telephony()).setSimCountryIso("fr");
		GameHost h = GameHost.start();

		// Only the first five messages are compared, so start may send more after them.
		assertEquals(List.of("onAppWillEnterForeground", "setCountryCode", "setBundleVersion", "setUniqueDeviceId", "onAppDidBecomeActive"), types().subList(0, 5));
		assertEquals("fr", GameHost.last("setCountryCode").getString("result"));
		assertEquals("1.2.3", GameHost.last("setBundleVersion").getString("result"));
		String udid = GameHost.last("setUniqueDeviceId").getString("result");
		assertFalse(udid.isEmpty());
		// The loader is in its layout right after start, before any show command has run.
		assertTrue(h.activity.getLayoutWithID(MMUtils.LAYOUT_KEY_NATIVE_LOADER).getChildAt(0) instanceof LoadingUIC);

		// The second start resets singletons and the log, so an equal id shows that the id
		// survives a new activity.
		GameHost.start();
		assertEquals("the same id at every start", udid, GameHost.last("setUniqueDeviceId").getString("result"));
	}

	@Test
	public void countryCodeFallsBackFromSimToNetworkToLocaleAndSendsOnlyKnownCodes() throws Exception {
		// "zz" from the SIM is not accepted, so the network's "de" is used.
		shadowOf(telephony()).setSimCountryIso("zz");
		shadowOf(telephony()).setNetworkCountryIso("de");
		GameHost.start();
		assertEquals("de", GameHost.last("setCountryCode").getString("result"));

		shadowOf(telephony()).setSimCountryIso("");
		shadowOf(telephony()).setNetworkCountryIso("");
		// With SIM and network empty, only the locale is left; Locale.CANADA gives "CA", sent in
		// upper case.
		Locale.setDefault(Locale.CANADA);
		GameHost.start();
		assertEquals("CA", GameHost.last("setCountryCode").getString("result"));

		// The unknown country "ZZ" leads to no setCountryCode message at all, but start still goes
		// on and sends the device id.
		Locale.setDefault(new Locale("xx", "ZZ"));
		GameHost.start();
		assertNull(GameHost.last("setCountryCode"));
		assertNotNull(GameHost.last("setUniqueDeviceId"));
	}

	@Test
	public void registeredEventsRunTheirCommandAndMistakesAreRefused() {
		GameHost h = GameHost.start();
		// Pairs of command and type: two names are not commands, and the last pair binds geolocMe
		// a second time to another command.
		h.register("CmdGeolocMe", "geolocMe", "CmdUnknown", "unknown", "PhoneFightBroadcastReveiver", "notACommand",
				"CmdShowAdBanner", "geolocMe");

		// The unknown and non-command types do not stop the array, and geolocMe produces exactly
		// one result.
		h.call("[{\"type\":\"geolocMe\"},{\"type\":\"unknown\"},{\"type\":\"notACommand\"}]");
		assertEquals("the first registration of a type is kept", 1, GameHost.sent("onGeolocResult").size());

		// The middle entry has no "type", so only the first geolocMe runs: two results in all, not
		// three.
		h.call("[{\"type\":\"geolocMe\"},{\"param\":{}},{\"type\":\"geolocMe\"}]");
		assertEquals("a malformed entry stops the rest", 2, GameHost.sent("onGeolocResult").size());
	}

	@Test
	public void frontControllerAddsRemovesAndDestroysCommands() {
		GameHost h = GameHost.start();
		// A second FrontController on the same activity; its commands listen for events dispatched
		// on that activity.
		FrontController fc = new FrontController(h.activity);
		assertTrue(fc.addCommand("CmdGeolocMe", "a"));
		// The same command under the same type is refused, but it is accepted under another type,
		// "b".
		assertFalse(fc.addCommand("CmdGeolocMe", "a"));
		assertTrue(fc.addCommand("CmdGeolocMe", "b"));

		// Dispatched on the activity directly, without unityCall, with a null param.
		h.activity.dispatchEvent(new JsonEvent("a", null));
		assertEquals(1, GameHost.sent("onGeolocResult").size());

		assertTrue(fc.removeCommand("a"));
		assertFalse(fc.removeCommand("a"));
		h.activity.dispatchEvent(new JsonEvent("a", null));
		assertEquals(1, GameHost.sent("onGeolocResult").size());

		// destroy drops the listeners of the types still registered, here only "b".
		fc.destroy();
		assertFalse(h.activity.hasListener("b", fc));
		h.activity.dispatchEvent(new JsonEvent("b", null));
		assertEquals(1, GameHost.sent("onGeolocResult").size());
	}

	@Test
	public void rotationDispatchesTheOrientationEventFromTheActivity() {
		GameHost h = GameHost.start();
		// Binding a command to the orientation type shows that the activity's event reaches
		// commands as well as plain listeners.
		h.register("CmdGeolocMe", MilUnityActivityEvent.ON_SCREEN_ORIENTATION_CHANGED);
		final List<IEvent> heard = new ArrayList<IEvent>();
		h.activity.addListener(MilUnityActivityEvent.ON_SCREEN_ORIENTATION_CHANGED, heard::add);

		Configuration c = new Configuration(h.activity.getResources().getConfiguration());
		// Flips to the opposite orientation so the first change is a real one.
		c.orientation = c.orientation == Configuration.ORIENTATION_LANDSCAPE ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
		h.controller.configurationChange(c);
		// The same configuration a second time is no change, so no second event may follow.
		h.controller.configurationChange(c);
		// Lets queued work and the command's result finish before counting.
		GameHost.idle();

		assertEquals("only a real change of orientation", 1, heard.size());
		assertSame(h.activity, ((MilUnityActivityEvent) heard.get(0)).getActivity());
		assertEquals("the registered command ran", 1, GameHost.sent("onGeolocResult").size());
	}
}
