package com.lanretro.phonefight;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Test helper: does the Unity host's part. Starts PhoneFightActivity as Android would, hands
 * calls to unityCall as the game does, and reads back what the game receives (the Unity
 * stand-in's log lines).
 */
public final class GameHost {

	/** Singletons whose static instance is dropped before each start, so each test starts clean. */
	static final String[] SINGLETONS = {
		"com.lanretro.phonefight.model.CrashReportingModel",
		"com.lanretro.phonefight.model.SoundModel",
		"com.lanretro.phonefight.model.UserModel",
		"com.lanretro.phonefight.model.revenue.inapp.InAppBillingModel",
		"com.lanretro.phonefight.model.revenue.interstitial.ChartboostInterstitialModel",
		"com.lanretro.phonefight.model.revenue.video.FlurryVideoRevenueModel",
		"com.lanretro.fw.location.LocationModel",
		"com.lanretro.fw.model.viral.googleplus.GooglePlayServicesManager",
		"com.lanretro.phonefight.model.revenue.MilFlurryAdListener",
		"com.lanretro.phonefight.model.revenue.apps.FlurryAppsRevenueModel",
		"com.lanretro.phonefight.model.revenue.apps.SponsorpayAppsRevenueModel",
	};

	private static final String PREFIX = "NativeBridge.NativeCall ";

	/** AsyncTasks run on AsyncTask's pool, counted from submission to end, so idle() can wait for them. */
	private static final AtomicInteger _pending = new AtomicInteger();
	private static final Executor _counted = task -> {
		_pending.incrementAndGet();
		AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
			try {
				task.run();
			} finally {
				_pending.decrementAndGet();
			}
		});
	};

	public final ActivityController<PhoneFightActivity> controller;
	public final PhoneFightActivity activity;

	private GameHost() {
		resetSingletons();
		ShadowLog.clear();
		ShadowPausedAsyncTask.overrideExecutor(_counted);
		controller = Robolectric.buildActivity(PhoneFightActivity.class).setup();
		activity = controller.get();
		idle();
	}

	/** Create, start, resume and show the activity, as Android does. */
	public static GameHost start() {
		return new GameHost();
	}

	/** Registers commands: pairs of command class name and event type. */
	public GameHost register(String... commandAndEvent) {
		StringBuilder sb = new StringBuilder("[{\"type\":\"addCommands\",\"param\":{\"commands\":[");
		for (int i = 0; i < commandAndEvent.length; i += 2) {
			sb.append(i > 0 ? "," : "").append("{\"command\":\"").append(commandAndEvent[i])
				.append("\",\"event\":\"").append(commandAndEvent[i + 1]).append("\"}");
		}
		call(sb.append("]}}]").toString());
		return this;
	}

	/** Hands one JSON array to unityCall, then lets the main looper and background tasks run. */
	public void call(String json) {
		activity.unityCall(json);
		idle();
	}

	/** Runs what is due on the main looper until it and the AsyncTasks are done (2 s at most). */
	public static void idle() {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (_pending.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle())
				return;
			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Every message the game received since the start, in order. */
	public static List<JSONObject> sent() {
		List<JSONObject> ret = new ArrayList<JSONObject>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			try {
				ret.add(new JSONObject(item.msg.substring(PREFIX.length())));
			} catch (JSONException e) {
				throw new AssertionError("not JSON: " + item.msg, e);
			}
		}
		return ret;
	}

	/** The messages of one type, in order. */
	public static List<JSONObject> sent(String type) {
		List<JSONObject> ret = new ArrayList<JSONObject>();
		for (JSONObject js : sent())
			if (type.equals(js.optString("type")))
				ret.add(js);
		return ret;
	}

	/** The "param" of the last message of that type, or null when none came. */
	public static JSONObject last(String type) {
		List<JSONObject> all = sent(type);
		return all.isEmpty() ? null : all.get(all.size() - 1).optJSONObject("param");
	}

	static void resetSingletons() {
		for (String name : SINGLETONS) {
			try {
				Class<?> c = Class.forName(name);
				for (Field f : c.getDeclaredFields()) {
					if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && f.getType() == c) {
						f.setAccessible(true);
						f.set(null, null);
					}
				}
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		}
	}
}
