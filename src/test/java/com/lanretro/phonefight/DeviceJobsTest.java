/*
 * Sends device commands through unityCall and checks their effects on Robolectric shadows: the
 * native loader's rotating text, the in-app web view and its link handling, mail and browser
 * intents, location answers, SoundPool and MediaPlayer audio, and lifecycle teardown. Messages to
 * the game are read back with GameHost.last and GameHost.sent, and started activities come from
 * the activity shadow's queue. Each test assigns h at its start, because the helper methods read
 * it.
 */
package com.lanretro.phonefight;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.vending.billing.util.IabHelper;
import com.lanretro.phonefight.conf.MMUtils;
import com.lanretro.phonefight.model.SoundModel;
import com.lanretro.phonefight.model.revenue.inapp.InAppBillingModel;
import com.lanretro.phonefight.view.loader.LoadingUIC;
import com.lanretro.phonefight.view.webview.MilWebView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Loader, web view, email, location, sounds, ad banner, lifecycle. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {

	/**
	 * The URL prefix treated as an in-app page: such pages load in the web view with ADDED
	 * appended.
	 */
	private static final String PORTAL = "http://game-portal.example/";
	/**
	 * Appended after "&" when the URL already has a query, after "?" when it has none, and not at
	 * all when the URL already ends with it, as 322, 326 and 362 show.
	 */
	private static final String ADDED = "inapp=1&version=1.2";

	private GameHost h;

	/** Hands one event to unityCall; ' stands for " in type and param. */
	private void call(String type, String param) {
		// Single quotes keep the test strings readable; since every ' becomes ", values cannot
		// contain a quote.
		h.call(("[{'type':'" + type + "','param':{" + param + "}}]").replace('\'', '"'));
	}

	private static void idleFor(int ms) {
		// Moves the main looper's clock forward by ms and runs what falls due, which
		// GameHost.idle, running only what is due now, does not do.
		ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	private LinearLayout layout(String key) {
		return h.activity.getLayoutWithID(key);
	}

	private MilWebView webView() {
		return (MilWebView) layout(MMUtils.LAYOUT_KEY_WEBVIEW).getChildAt(0);
	}

	private static String loaded(MilWebView w) {
		return shadowOf(w).getLastLoadedUrl();
	}

	private Intent started() {
		// Each call takes the next started intent off the queue, so a second call returns null
		// unless another activity was started.
		return shadowOf(h.activity).getNextStartedActivity();
	}

	@Test
	public void loaderCyclesTextsAndStylesEveryFourSecondsUntilHidden() throws Exception {
		h = GameHost.start();
		h.register("CmdShowNativeLoader", "show", "CmdHideNativeLoader", "hide");
		LinearLayout ll = layout(MMUtils.LAYOUT_KEY_NATIVE_LOADER);
		LoadingUIC l = (LoadingUIC) ll.getChildAt(0);
		assertNotNull(((ImageView) l.getChildAt(0)).getDrawable());
		TextView tv = (TextView) l.getChildAt(2);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < 3; i++)
			texts.add(h.activity.getString(h.activity.getResources().getIdentifier("FAKE" + i, "string", h.activity.getPackageName())));
		// The first text may be any of the three, so its index is found rather than assumed.
		int t = texts.indexOf(tv.getText().toString());
		int color = tv.getCurrentTextColor();
		assertTrue(t >= 0);
		// The first style has one of two text colours.
		assertTrue(color == 0xff1a237e || color == 0xffb71c1c);

		// At 3900 ms the text is unchanged; at 4000 ms it moves to the next, wrapping with % 3, so
		// index 2 is followed by 0.
		idleFor(3900);
		assertEquals(texts.get(t), tv.getText().toString());
		idleFor(100);
		assertEquals(texts.get((t + 1) % 3), tv.getText().toString());
		// The colour switches to the other style together with the text.
		assertNotEquals("the other style", color, tv.getCurrentTextColor());
		assertTrue(tv.getCurrentTextColor() == 0xff1a237e || tv.getCurrentTextColor() == 0xffb71c1c);

		// Showing an already shown loader keeps the same single view instead of adding a second.
		call("show", "");
		assertEquals(1, ll.getChildCount());
		assertSame(l, ll.getChildAt(0));
		call("hide", "");
		assertEquals(0, ll.getChildCount());
	}

	@Test
	public void webViewLoadsInAppPagesAndKeepsItsHistoryAcrossCloseAndReopen() throws Exception {
		h = GameHost.start();
		h.register("CmdNavigateToUrl", "nav", "CmdCloseWebView", "close", "CmdReloadWebViewHistory", "reload");
		// With no web view open, directOut starts an outside intent for the URL as given and opens
		// no web view.
		call("nav", "'url':'" + PORTAL + "out','directOut':true");
		assertEquals(PORTAL + "out", started().getDataString());
		assertEquals(0, layout(MMUtils.LAYOUT_KEY_WEBVIEW).getChildCount());

		// The URL already has "?x=1", so ADDED goes after "&".
		call("nav", "'url':'" + PORTAL + "a?x=1'");
		MilWebView w = webView();
		assertEquals(PORTAL + "a?x=1&" + ADDED, loaded(w));
		// Once the web view is open, directOut is not followed: the same view loads the page and
		// no intent starts; the URL already ends with ADDED, so nothing is appended.
		call("nav", "'url':'" + PORTAL + "b?" + ADDED + "','directOut':true");
		assertSame(w, webView());
		assertNull(started());
		assertEquals(PORTAL + "b?" + ADDED, loaded(w));

		// Close removes the view; reload builds a new one on the last page, b.
		call("close", "");
		assertEquals(0, layout(MMUtils.LAYOUT_KEY_WEBVIEW).getChildCount());
		call("reload", "");
		w = webView();
		assertEquals(PORTAL + "b?" + ADDED, loaded(w));
		// The WebViewNav link on a view with history goes back to page a, so nothing reaches the
		// game.
		shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, MMUtils.GetLanretroUrlScheme() + "://WebViewNav");
		assertEquals(PORTAL + "a?x=1&" + ADDED, loaded(w));
		assertNull(GameHost.last("handleUrl"));
	}

	@Test
	public void webViewLinksGoToTheGameOrTheBrowserAndALoadErrorClosesIt() throws Exception {
		h = GameHost.start();
		h.register("CmdNavigateToUrl", "nav");
		call("nav", "'url':'" + PORTAL + "a'");
		MilWebView w = webView();
		WebViewClient c = shadowOf(w).getWebViewClient();
		String mil = MMUtils.GetLanretroUrlScheme() + "://";

		// This view has loaded only page a, so WebViewNav goes to the game as closeLeaderBoard
		// with fromWebview true.
		assertTrue(c.shouldOverrideUrlLoading(w, mil + "WebViewNav"));
		JSONObject res = GameHost.last("handleUrl").getJSONObject("result");
		assertEquals(mil + "closeLeaderBoard", res.getString("url"));
		assertTrue(res.getBoolean("fromWebview"));
		// Other links with the game's scheme go to the game unchanged.
		assertTrue(c.shouldOverrideUrlLoading(w, mil + "shop?item=2"));
		assertEquals(mil + "shop?item=2", GameHost.last("handleUrl").getJSONObject("result").getString("url"));

		// A foreign host opens an ACTION_VIEW intent and the call returns true, so the web view
		// stays on page a.
		assertTrue(c.shouldOverrideUrlLoading(w, "http://example.org/x"));
		Intent browser = started();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://example.org/x", browser.getDataString());
		// The host is compared, so the portal's name in the query does not make it an in-app page.
		assertTrue(c.shouldOverrideUrlLoading(w, "http://example.org/?ref=game-portal.example"));
		assertEquals("a foreign host naming the portal is no in-app page", "http://example.org/?ref=game-portal.example", started().getDataString());
		assertEquals(PORTAL + "a?" + ADDED, loaded(w));
		// A portal page loads in place, with "?" before ADDED because it has no query.
		assertTrue(c.shouldOverrideUrlLoading(w, PORTAL + "b"));
		assertEquals(PORTAL + "b?" + ADDED, loaded(w));

		// A load error sends INT_ERR_ID__WEBVIEW_CONTENT_UNAVAILABLE to the game and removes the
		// web view.
		c.onReceivedError(w, -2, "host lookup", PORTAL + "b");
		assertEquals("INT_ERR_ID__WEBVIEW_CONTENT_UNAVAILABLE", GameHost.last("NTF_CMD_PROCESS_ERROR_FROM_NATIVE").getString("errId"));
		assertEquals(0, layout(MMUtils.LAYOUT_KEY_WEBVIEW).getChildCount());
	}

	@Test
	public void emailStartsAMailIntentOrTellsTheGameNoMailAppIsThere() throws Exception {
		h = GameHost.start();
		h.register("CmdSendEmail", "mail");
		call("mail", "'mailTo':'fan@example.org','subject':'Hi'");
		Intent i = started();
		assertEquals(Intent.ACTION_SEND, i.getAction());
		assertEquals("message/rfc822", i.getType());
		assertArrayEquals(new String[] { "fan@example.org" }, i.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Hi", i.getStringExtra(Intent.EXTRA_SUBJECT));
		assertNull(GameHost.last("NTF_CMD_PROCESS_ERROR_FROM_NATIVE"));

		// With checkActivities on, starting an intent no activity resolves throws, and the command
		// reports that no mail app is there instead.
		shadowOf(h.activity.getApplication()).checkActivities(true);
		call("mail", "'subject':'Hi'");
		assertEquals("INT_ERR_ID__MAIL_SENDING_UNAVAILABLE", GameHost.last("NTF_CMD_PROCESS_ERROR_FROM_NATIVE").getString("errId"));
	}

	@Test
	public void geolocAnswersMinusOneBeforeAFixThenTheFixAndTellsOfDisabledProviders() throws Exception {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The network provider is enabled before start, so the location model listens from the
		// start.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		h = GameHost.start();
		h.register("CmdGeolocMe", "geo");
		call("geo", "");
		// Before any fix: success false, code -1, and "Authorized" because a provider is on.
		JSONObject p = GameHost.last("onGeolocResult");
		assertFalse(p.getBoolean("success"));
		assertEquals(-1, p.getJSONObject("error").getInt("code"));
		assertEquals("kCLAuthorizationStatusAuthorized", p.getJSONObject("error").getString("authStatus"));

		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(48.85);
		fix.setLongitude(2.35);
		// The shadow hands the fix to the registered listeners; idle lets the update be handled.
		shadowOf(lm).simulateLocation(fix);
		GameHost.idle();
		call("geo", "");
		p = GameHost.last("onGeolocResult").getJSONObject("result");
		assertEquals(48.85, p.getDouble("lat"), 1e-9);
		assertEquals(2.35, p.getDouble("lng"), 1e-9);

		// With both providers off, the answer is a result carrying the "Denied" status, not an
		// error.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		GameHost.idle();
		call("geo", "");
		assertEquals("kCLAuthorizationStatusDenied", GameHost.last("onGeolocResult").getJSONObject("result").getString("authStatus"));
		// still off when the activity resumes
		h.controller.pause().resume();
		call("geo", "");
		assertEquals("kCLAuthorizationStatusDenied", GameHost.last("onGeolocResult").getJSONObject("result").getString("authStatus"));
	}

	@Test
	public void soundEffectsLoadFromTheAssetsPlayAndUnload() throws Exception {
		h = GameHost.start();
		h.register("CmdAudioLoadFx", "load", "CmdAudioPlayFx", "play", "CmdAudioReleaseFx", "release");
		// Reflection reaches the singleton's SoundPool and its shadow's list of played sounds,
		// neither of which is public.
		SoundPool pool = ReflectionHelpers.getField(SoundModel.getInstance(), "soundPool");
		List<?> played = ReflectionHelpers.getField(shadowOf(pool), "playedSounds");
		call("load", "'id':'hit','file':'/data/app/assets/sfx/hit.wav'");
		// none.wav is not in the assets and "nofile" has no file, so neither id gets a playable
		// sound.
		call("load", "'id':'none','file':'/data/app/assets/sfx/none.wav'");
		call("load", "'id':'nofile'");
		call("play", "'id':'none','file':'f'");
		call("play", "'id':'nofile','file':'f'");
		assertEquals(0, played.size());

		call("play", "'id':'hit','file':'f'");
		assertEquals(1, played.size());
		call("play", "'id':'hit'");
		assertEquals("a missing key drops the command", 1, played.size());
		// After the release, "hit" is unloaded and playing it adds nothing.
		call("release", "'id':'hit'");
		call("play", "'id':'hit','file':'f'");
		assertEquals(1, played.size());
	}

	@Test
	public void backgroundMusicLoopsFadesInClampsItsVolumeAndFadesOutToRelease() throws Exception {
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Collects each MediaPlayer created, so the test can tell whether a second play makes a
		// new one.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(mp));
		// Lets the shadow prepare this path: 60000 ms long, ready after a 10 ms delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/menu.ogg"), new ShadowMediaPlayer.MediaInfo(60000, 10));
		h = GameHost.start();
		h.register("CmdAudioPlayBg", "playBg", "CmdAudioStopBg", "stopBg", "CmdAudioSetBgVolume", "setBgVolume");
		// Set before play, so 0.5 is the level the fade-in climbs to.
		call("setBgVolume", "'volume':0.5");
		call("playBg", "'id':'menu','file':'/sdcard/menu.ogg'");
		MediaPlayer mp = players.get(0);
		ShadowMediaPlayer s = shadowOf(mp);
		assertTrue(mp.isLooping());
		// After 160 ms the fade-in has reached 0.1; by 3160 ms it stays at 0.5 and goes no higher.
		idleFor(160);
		assertTrue(mp.isPlaying());
		assertEquals(0.1f, s.getLeftVolume(), 1e-6);
		idleFor(3000);
		assertEquals(0.5f, s.getLeftVolume(), 1e-6);

		// 3 is clamped to 1 and -1 to 0, applied at once, since the tolerance is zero.
		call("setBgVolume", "'volume':3");
		assertEquals(1f, s.getLeftVolume(), 0f);
		call("setBgVolume", "'volume':-1");
		assertEquals(0f, s.getLeftVolume(), 0f);

		call("setBgVolume", "'volume':1");
		// The same id and file again keep the playing music, now at 1, without a new player.
		call("playBg", "'id':'menu','file':'/sdcard/menu.ogg'");
		idleFor(4000);
		assertEquals("the same music plays on", 1, players.size());
		assertTrue(mp.isPlaying());
		assertEquals(1f, s.getLeftVolume(), 1e-6);

		// Stop fades out from 1, reaching 0.85 after 300 ms, then releases the player, which
		// leaves the shadow in END.
		call("stopBg", "");
		idleFor(300);
		assertEquals(0.85f, s.getLeftVolume(), 1e-6);
		idleFor(3000);
		assertEquals(ShadowMediaPlayer.State.END, s.getState());
	}

	@Test
	public void adBannerOnlyLogs() throws Exception {
		h = GameHost.start();
		h.register("CmdShowAdBanner", "showAdBanner");
		// The count before the command, so the banner is shown to send no message.
		int before = GameHost.sent().size();
		call("showAdBanner", "'position':'bottom'");
		assertEquals(before, GameHost.sent().size());
		assertNull(started());
	}

	@Test
	public void lifecycleTearsDownTheModelsAndOffersResultsToBillingFirst() throws Exception {
		h = GameHost.start();
		LocationManager lm = (LocationManager) h.activity.getSystemService(Context.LOCATION_SERVICE);
		// Start has already registered location listeners.
		assertFalse(shadowOf(lm).getLocationUpdateListeners().isEmpty());

		// An IabHelper with a null key is put into the billing singleton by reflection, so the
		// activity can hand it results.
		IabHelper iab = new IabHelper(h.activity, null);
		ReflectionHelpers.setField(InAppBillingModel.getInstance(), "_iabHelper", iab);
		// Request code 6000 starts a purchase flow, so billing waits for a result with that code.
		iab.launchPurchaseFlow(h.activity, "coins", 6000, (r, p) -> {}, "pl");
		h.activity.onActivityResult(6000, Activity.RESULT_CANCELED, null);
		assertNull("billing took it", GameHost.last("onRevenueActionResult"));
		// Billing took the first result; this second one goes to the activity's own handling,
		// which tells the game INT_ERR_ID__NOT_ENOUGH_CASH_DLAPP.
		h.activity.onActivityResult(6000, Activity.RESULT_CANCELED, null);
		assertEquals("INT_ERR_ID__NOT_ENOUGH_CASH_DLAPP", GameHost.last("onRevenueActionResult").getJSONObject("result").getString("id"));

		// Pausing removes the location listeners.
		h.controller.pause();
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
		// the rest runs through every model without failing
		h.controller.saveInstanceState(new Bundle()).stop().destroy();
	}
}
