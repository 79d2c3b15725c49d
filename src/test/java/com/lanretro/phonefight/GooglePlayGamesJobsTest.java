/*
 * Tests drive the game's Google Play games commands through GameHost with CmdInitGooglePlusAction
 * registered as type "gp", and check the answers and the LocalAccount state. Each test calls
 * start(), sends actions with gp() and reads the newest onGooglePlusActionResult message. Actions
 * that open a screen are checked with screen(), which takes the next intent started for a result,
 * and answer(), which feeds a result code back to the activity and then idles. The static
 * LocalAccount is reset around every test, so a test may change it before start() without
 * affecting the next test.
 */
package com.lanretro.phonefight;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.LocalAccount;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.plus.PlusShare;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Google Play games: session, people, scores, achievements. */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayGamesJobsTest {

	/**
	 * Host of the running test, set only by start(), so each test must call start() before gp,
	 * screen or answer.
	 */
	private GameHost h;

	/** The device's account is static: fresh for each test, and left fresh for others. */
	@Before
	@After
	public void resetAccount() {
		// Running as both @Before and @After means a test that signs the account out before
		// start(), as signInFailureCancelAndResolution does, leaves a reset account for whatever
		// runs next in the same JVM.
		LocalAccount.reset();
	}

	private void start() {
		// Starting the host already sends one onGooglePlusActionResult, the quiet sign-in, which
		// signInFailureCancelAndResolution reads without calling any action.
		h = GameHost.start().register("CmdInitGooglePlusAction", "gp");
	}

	/** Runs one action; answers the last onGooglePlusActionResult. */
	private JSONObject gp(String action, String param) {
		// Builds a batch of one message; param is spliced in as raw JSON and action unescaped, so
		// param must be a JSON value and action must hold no quote, e.g. gp("login","{}") sends
		// [{"type":"gp","param":{"action":"login","param":{}}}].
		h.call("[{\"type\":\"gp\",\"param\":{\"action\":\"" + action + "\",\"param\":" + param + "}}]");
		// Gives the newest such message GameHost holds, so for an action that sends none, like
		// submitScore, the value is not this action's answer.
		return GameHost.last("onGooglePlusActionResult");
	}

	private static String state(JSONObject r) {
		// optJSONObject gives null when "result" is missing, so this throws NullPointerException
		// instead of returning an empty state.
		return r.optJSONObject("result").optString("sessionState");
	}

	/** The next screen started for a result, or null. */
	private Intent screen() {
		// The shadow removes the intent it returns, so each started screen is seen once and a
		// second call gives null.
		IntentForResult i = shadowOf(h.activity).getNextStartedActivityForResult();
		return i == null ? null : i.intent;
	}

	/** The screen answers, as Android delivers it to PhoneFightActivity.onActivityResult. */
	private void answer(Intent screen, int resultCode) {
		// receiveResult looks up the request code the activity used to start this intent and
		// passes it to onActivityResult, so the intent must be one taken from screen(); the data
		// is null.
		shadowOf(h.activity).receiveResult(screen, resultCode, null);
		// Runs the work posted while handling the result, so the answer exists before the caller
		// reads GameHost.last.
		GameHost.idle();
	}

	@Test
	public void sessionCheckLoginLogout() throws Exception {
		start();
		// signed in at start, quietly
		JSONObject r = gp("checkSession", "{}");
		assertTrue(r.getBoolean("success"));
		assertEquals("ConnectedSimplePermissions", state(r));
		r = gp("login", "{}");
		assertEquals("login", r.getString("action"));
		assertTrue(r.getBoolean("success"));
		assertEquals("ConnectedSimplePermissions", state(r));
		gp("logout", "{}");
		assertEquals("Disconnected", state(gp("checkSession", "{}")));
		// last() would still show the checkSession answer, so the unknown action's silence is
		// checked by the count of all sent messages.
		int n = GameHost.sent().size();
		gp("noSuchAction", "{}");
		assertEquals(n, GameHost.sent().size());
	}

	@Test
	public void signInFailureCancelAndResolution() throws Exception {
		// Must come before start(): the quiet sign-in happens while starting, and resetAccount
		// restores the account afterwards.
		LocalAccount.get().signOut();
		start();
		// quiet sign-in at start: the failure is reported, no screen
		JSONObject r = GameHost.last("onGooglePlusActionResult");
		assertFalse(r.getBoolean("success"));
		assertEquals(4, r.getJSONObject("result").getInt("errorCode"));
		assertEquals("Disconnected", state(r));
		assertNull(screen());

		// the user's sign-in starts the resolution screen; cancelled
		gp("login", "{}");
		Intent s = screen();
		assertEquals(LocalAccount.ACTION_SIGN_IN, s.getAction());
		// A cancel answers errorCode 0 with a RESULT_CANCELED message, unlike the other screen
		// failure below.
		answer(s, Activity.RESULT_CANCELED);
		r = GameHost.last("onGooglePlusActionResult");
		assertFalse(r.getBoolean("success"));
		assertEquals(0, r.getJSONObject("result").getInt("errorCode"));
		assertTrue(r.getJSONObject("result").getString("errorMessage").startsWith("RESULT_CANCELED"));

		// the screen fails with another result code
		gp("login", "{}");
		// RESULT_FIRST_USER is 1, which the error message quotes as "activityResultCode: 1".
		answer(screen(), Activity.RESULT_FIRST_USER);
		r = GameHost.last("onGooglePlusActionResult");
		assertFalse(r.getBoolean("success"));
		assertEquals(4, r.getJSONObject("result").getInt("errorCode"));
		assertTrue(r.getJSONObject("result").getString("errorMessage").contains("activityResultCode: 1"));

		// the user signs in on the screen: connected again
		gp("login", "{}");
		s = screen();
		// The account signs in before the OK answer, so the connection made after the screen finds
		// a signed-in account.
		LocalAccount.get().signIn();
		answer(s, Activity.RESULT_OK);
		r = GameHost.last("onGooglePlusActionResult");
		assertTrue(r.getBoolean("success"));
		assertEquals("ConnectedSimplePermissions", state(r));
		assertEquals("ConnectedSimplePermissions", state(gp("checkSession", "{}")));
	}

	@Test
	public void userDataAndFriends() throws Exception {
		start();
		// an empty circle loads: the user data alone
		JSONObject r = gp("getUserData", "{}");
		assertTrue(r.getBoolean("success"));
		JSONObject u = r.getJSONObject("result");
		assertEquals("YOUR_GOOGLE_PLAY_GAMES_APP_ID", u.getString("appId"));
		assertEquals("player@localhost", u.getString("email"));
		assertEquals("Local", u.getString("first_name"));
		// nobody loaded yet: nobody invited
		gp("requestFriends", "{\"friends\":[\"f1\"]}");
		// f1 is asked for before any people were loaded, so even an OK answer lists no invited
		// friends.
		answer(screen(), Activity.RESULT_OK);
		assertEquals(0, GameHost.last("onGooglePlusActionResult").getJSONObject("result").getJSONArray("friends").length());

		// Takes effect at the next getUserData load, which then carries f1 as a friend named Ann.
		LocalAccount.get().addVisiblePerson("f1", "Ann");
		r = gp("getUserData", "{}");
		assertTrue(r.getBoolean("success"));
		u = r.getJSONObject("result");
		assertEquals("local-player", u.getString("id"));
		assertEquals("Ann", u.getJSONArray("friends").getJSONObject(0).getString("username"));

		// only loaded friends are invited
		gp("requestFriends", "{\"message\":\"join\",\"friends\":[\"f1\",\"zz\"]}");
		Intent s = screen();
		assertEquals(Intent.ACTION_SEND, s.getAction());
		assertEquals("join", s.getStringExtra(Intent.EXTRA_TEXT));
		// zz was never loaded, so only f1 reaches the share intent's recipients.
		assertEquals(Arrays.asList("f1"), s.getStringArrayListExtra(PlusShare.EXTRA_RECIPIENT_IDS));
		answer(s, Activity.RESULT_OK);
		r = GameHost.last("onGooglePlusActionResult");
		assertTrue(r.getBoolean("success"));
		assertEquals("requestFriends", r.getString("action"));
		assertEquals("[\"f1\"]", r.getJSONObject("result").getJSONArray("friends").toString());

		gp("requestFriends", "{\"friends\":[\"f1\"]}");
		answer(screen(), Activity.RESULT_CANCELED);
		r = GameHost.last("onGooglePlusActionResult");
		assertFalse(r.getBoolean("success"));
		assertEquals(0, r.getJSONObject("result").getInt("errorCode"));

		// signed out, with no current game: the share screen still starts
		gp("logout", "{}");
		gp("requestFriends", "{\"friends\":[\"f1\"]}");
		assertEquals(Intent.ACTION_SEND, screen().getAction());
	}

	@Test
	public void scoresAndLeaderboards() throws Exception {
		start();
		int n = GameHost.sent().size();
		gp("submitScore", "{\"leaderboardId\":\"lb\",\"score\":50}");
		gp("submitScoreImmediate", "{\"leaderboardId\":\"lb\",\"score\":30}");
		// Both submit forms keep the best score: 30 after 50 leaves 50, and 70 then replaces it.
		assertEquals(Long.valueOf(50), LocalAccount.get().getBestScore("lb"));
		gp("submitScoreImmediate", "{\"leaderboardId\":\"lb\",\"score\":70}");
		assertEquals(Long.valueOf(70), LocalAccount.get().getBestScore("lb"));
		// No submit sends any message back to the game.
		assertEquals(n, GameHost.sent().size());

		gp("showLeaderboard", "{\"leaderboardId\":\"lb\"}");
		Intent s = screen();
		assertEquals(GamesClient.ACTION_SHOW_LEADERBOARD, s.getAction());
		assertEquals("lb", s.getStringExtra(GamesClient.EXTRA_LEADERBOARD_ID));
		// Without a leaderboardId, showLeaderboard falls back to the all-leaderboards screen.
		gp("showLeaderboard", "{}");
		assertEquals(GamesClient.ACTION_SHOW_ALL_LEADERBOARDS, screen().getAction());
		gp("showAllLeaderboards", "{}");
		assertEquals(GamesClient.ACTION_SHOW_ALL_LEADERBOARDS, screen().getAction());

		// signed out: dropped, no screen
		gp("logout", "{}");
		gp("submitScore", "{\"leaderboardId\":\"lb\",\"score\":90}");
		gp("showAllLeaderboards", "{}");
		// Still 70: the 90 submitted while signed out was dropped.
		assertEquals(Long.valueOf(70), LocalAccount.get().getBestScore("lb"));
		assertNull(screen());
	}

	@Test
	public void achievements() throws Exception {
		start();
		gp("unlockAchievement", "{\"achievementId\":\"a1\"}");
		gp("unlockAchievementImmediate", "{\"achievementId\":\"a2\"}");
		gp("incrementAchievement", "{\"achievementId\":\"a3\",\"numStep\":3}");
		gp("incrementAchievementImmediate", "{\"achievementId\":\"a3\",\"numStep\":2}");
		// steps of zero are ignored
		gp("incrementAchievement", "{\"achievementId\":\"a3\",\"numStep\":0}");
		// With no numStep, a4 gains nothing, like the zero step above, so the count is 3 (a1, a2,
		// a3) and a3 holds 3 + 2 = 5 steps.
		gp("incrementAchievement", "{\"achievementId\":\"a4\"}");
		LocalAccount a = LocalAccount.get();
		assertTrue(a.isUnlocked("a1") && a.isUnlocked("a2"));
		assertEquals(5, a.getSteps("a3"));
		assertEquals(3, a.getAchievementCount());

		gp("showAchievements", "{}");
		assertEquals(GamesClient.ACTION_SHOW_ACHIEVEMENTS, screen().getAction());
	}
}
