/*
 * Checks the Facebook commands handled by UserModel through unityCall: session check, login,
 * publish permission, logout, user data, publish action and news feed. Each command answers with
 * one message whose param carries success and a result. setUp clears Session's static active
 * session and callback list by reflection before starting the activity, because those fields
 * outlive each test.
 */
package com.lanretro.phonefight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.facebook.Session;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Facebook: UserModel against the local Facebook stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FacebookJobsTest {

	/**
	 * The param that asks for the publish permission; 622 also sends it as a feed with no content.
	 */
	private static final String PUBLISH = "{'extPerms':['publish_actions']}";
	private GameHost h;

	@Before
	public void setUp() throws Exception {
		// The stand-in's session and status callbacks are static: start logged out, with no
		// callbacks of earlier tests' activities.
		Field f = Session.class.getDeclaredField("_active");
		// The fields are private, so access has to be opened first.
		f.setAccessible(true);
		f.set(null, null);
		f = Session.class.getDeclaredField("_callbacks");
		f.setAccessible(true);
		((List<?>) f.get(null)).clear();
		// register returns the host, so starting and registering chain into one statement.
		h = GameHost.start().register("CmdFbCheckSession", "check", "CmdFbTryLogin", "login",
				"CmdFbTryLoginPublish", "perms", "CmdFbLogout", "logout", "CmdFbGetUserData", "user",
				"CmdFbPublishAction", "action", "CmdFbPublishNewsFeed", "feed");
	}

	private void c(String type, String param) {
		// The param is passed whole as JSON text, and every ' is turned into ".
		h.call(("[{'type':'" + type + "','param':" + param + "}]").replace('\'', '"'));
	}

	private static JSONObject result(String type) throws Exception {
		return GameHost.last(type).getJSONObject("result");
	}

	/** Refused: success false with the given code, and userInfo carrying error code 200. */
	private static void refused(String type, int code) throws Exception {
		// Each check reads the last message of that type again through GameHost.last.
		assertFalse(GameHost.last(type).getBoolean("success"));
		assertEquals(code, result(type).getInt("code"));
		assertEquals(200, result(type).getJSONObject("userInfo").getJSONObject("error").getInt("code"));
	}

	@Test
	public void sessionCheckLoginPublishPermissionsAndLogout() throws Exception {
		// Asking for publish while logged out answers with publishEnabled false instead of logging
		// in.
		c("perms", PUBLISH);
		assertFalse(result("onFbSessionChecked").getBoolean("publishEnabled"));
		c("check", "{}");
		assertFalse(result("onFbSessionChecked").getBoolean("sessionIsValid"));
		c("login", "{}");
		assertTrue(result("onFbSessionChecked").getBoolean("sessionIsValid"));
		c("check", "{}");
		assertTrue(result("onFbSessionChecked").getBoolean("sessionIsValid"));
		c("perms", PUBLISH);
		assertTrue(result("onFbSessionChecked").getBoolean("publishEnabled"));
		c("logout", "{}");
		assertFalse(result("onFbSessionChecked").getBoolean("sessionIsValid"));
		// Six commands were sent and each produced exactly one answer of this type.
		assertEquals(6, GameHost.sent("onFbSessionChecked").size());
	}

	@Test
	public void userDataCarriesTheProfileAndFriends() throws Exception {
		c("login", "{}");
		c("user", "{}");
		assertTrue(GameHost.last("onFbUserData").getBoolean("success"));
		JSONObject u = result("onFbUserData");
		// Each profile field is present and non-empty; the friends list is empty.
		for (String k : "id name first_name last_name username".split(" "))
			assertTrue(k, u.getString(k).length() > 0);
		assertEquals(0, u.getJSONArray("friends").length());
		assertEquals(1, GameHost.sent("onFbUserData").size());
	}

	@Test
	public void publishActionNeedsThePublishPermission() throws Exception {
		String win = "{'action':'win','objectKey':'item','objectUrl':'item/1'}";
		c("login", "{}");
		// Logged in but without publish permission, the action is refused with code 200.
		c("action", win);
		assertFalse(GameHost.last("onFbPublishAction").getBoolean("success"));
		assertEquals(200, result("onFbPublishAction").getInt("code"));
		c("perms", PUBLISH);
		c("action", win);
		assertTrue(GameHost.last("onFbPublishAction").getBoolean("success"));
		assertEquals(2, GameHost.sent("onFbPublishAction").size());
	}

	@Test
	public void feedPostsDirectlyForMeOrAFriend() throws Exception {
		c("login", "{}");
		c("perms", PUBLISH);
		c("feed", "{'name':'n','message':'m'}");
		assertTrue(GameHost.last("onFbPublishNewsFeed").getBoolean("success"));
		// A "to" field makes it a friend's feed, answered under onFbFriendPublishNewsFeed.
		c("feed", "{'to':'42'}");
		assertTrue(GameHost.last("onFbFriendPublishNewsFeed").getBoolean("success"));
	}

	@Test
	public void feedErrorsAreReportedCode200AfterAPermissionCheck() throws Exception {
		// any other error is reported as it is
		c("feed", "{}");
		// Logged out, the error comes through as code 190.
		assertFalse(GameHost.last("onFbPublishNewsFeed").getBoolean("success"));
		assertEquals(190, result("onFbPublishNewsFeed").getInt("code"));
		c("login", "{}");
		// Logged in without publish permission, the feed fails the permission check and is refused
		// with code 200.
		c("feed", PUBLISH);
		refused("onFbPublishNewsFeed", 200);
	}

	@Test
	public void feedDialogOpensOnlyWithPermissions() throws Exception {
		String dialog = "{'isDialogMode':1,'extPerms':['publish_actions']}";
		c("login", "{}");
		// Dialog mode without the publish permission is refused with code -1, with error code 200
		// in userInfo.
		c("feed", dialog);
		refused("onFbPublishNewsFeed", -1);
		c("perms", PUBLISH);
		c("feed", dialog);
		assertTrue(GameHost.last("onFbPublishNewsFeed").getBoolean("success"));
	}
}
