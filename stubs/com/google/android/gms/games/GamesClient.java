/*
 * Every score and achievement call writes straight into the shared LocalAccount singleton, and
 * each Immediate form then posts a STATUS_OK answer through the base Client's main-thread handler;
 * the player and game getters read the account only after connect() has answered connected.
 */
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.common.LocalAccount;
import com.google.android.gms.games.achievement.OnAchievementUpdatedListener;
import com.google.android.gms.games.leaderboard.OnScoreSubmittedListener;
import com.google.android.gms.games.leaderboard.SubmitScoreResult;

/**
 * Stand-in for Google Play services' GamesClient: the games side of the device's local account.
 * Scores and achievements are kept in the account (best score per leaderboard, state per
 * achievement); the immediate forms also answer on the main thread. The screens are plain
 * intents. The app id is the manifest's com.google.android.gms.games.APP_ID meta-data. Player
 * and game are null while not connected.
 */
public class GamesClient extends LocalAccount.Client {

	public static final int STATUS_OK = 0;
	public static final int STATUS_INTERNAL_ERROR = 1;
	public static final int STATUS_CLIENT_RECONNECT_REQUIRED = 2;
	public static final int STATUS_NETWORK_ERROR_NO_DATA = 3;
	public static final int STATUS_NETWORK_ERROR_OPERATION_DEFERRED = 4;
	public static final int STATUS_LICENSE_CHECK_FAILED = 5;
	public static final int STATUS_ACHIEVEMENT_UNLOCK_FAILURE = 6;
	public static final int STATUS_ACHIEVEMENT_UNKNOWN = 7;
	public static final int STATUS_ACHIEVEMENT_NOT_INCREMENTAL = 8;
	public static final int STATUS_ACHIEVEMENT_UNLOCKED = 9;

	public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
	public static final String ACTION_SHOW_ALL_LEADERBOARDS = "com.google.android.gms.games.SHOW_ALL_LEADERBOARDS";
	public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
	public static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";
	/** Key of the invitation id in a connection hint; this device has no invitations to give. */
	public static final String EXTRA_INVITATION = "com.google.android.gms.games.INVITATION";

	private GamesClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
		super(context, callbacks, failedListener);
	}

	/** The manifest's games app id, or null when it has none. */
	public String getAppId() {
		try {
			ApplicationInfo ai = _context.getPackageManager().getApplicationInfo(_context.getPackageName(), PackageManager.GET_META_DATA);
			return ai.metaData == null ? null : ai.metaData.getString("com.google.android.gms.games.APP_ID");
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public String getCurrentAccountName() {
		return isConnected() ? LocalAccount.get().getName() : null;
	}

	public String getCurrentPlayerId() {
		return isConnected() ? LocalAccount.get().getPerson().getId() : null;
	}

	public Player getCurrentPlayer() {
		return isConnected() ? new Player(getCurrentPlayerId(), LocalAccount.get().getPerson().getDisplayName()) : null;
	}

	public Game getCurrentGame() {
		if (!isConnected())
			return null;
		LocalAccount account = LocalAccount.get();
		String label = _context.getApplicationInfo().loadLabel(_context.getPackageManager()).toString();
		return new Game(getAppId(), label, _context.getPackageName(), account.getAchievementCount(), account.getLeaderboardCount());
	}

	/**
	 * There is no connection check here, so the score is kept even while not connected, unlike the
	 * real GamesClient, which throws IllegalStateException when called before it is connected.
	 */
	public void submitScore(String leaderboardId, long score) {
		LocalAccount.get().submitScore(leaderboardId, score);
	}

	public void submitScoreImmediate(final OnScoreSubmittedListener listener, String leaderboardId, long score) {
		submitScore(leaderboardId, score);
		post(new Runnable() {
			public void run() {
				listener.onScoreSubmitted(STATUS_OK, new SubmitScoreResult(STATUS_OK));
			}
		});
	}

	public void unlockAchievement(String achievementId) {
		LocalAccount.get().unlockAchievement(achievementId);
	}

	public void unlockAchievementImmediate(OnAchievementUpdatedListener listener, String achievementId) {
		unlockAchievement(achievementId);
		_answer(listener, achievementId);
	}

	public void incrementAchievement(String achievementId, int numSteps) {
		LocalAccount.get().incrementAchievement(achievementId, numSteps);
	}

	public void incrementAchievementImmediate(OnAchievementUpdatedListener listener, String achievementId, int numSteps) {
		incrementAchievement(achievementId, numSteps);
		_answer(listener, achievementId);
	}

	public Intent getLeaderboardIntent(String leaderboardId) {
		return new Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
	}

	public Intent getAllLeaderboardsIntent() {
		return new Intent(ACTION_SHOW_ALL_LEADERBOARDS);
	}

	public Intent getAchievementsIntent() {
		return new Intent(ACTION_SHOW_ACHIEVEMENTS);
	}

	/** Signs the account out of the game; the next connection needs the sign-in screen. */
	public void signOut() {
		LocalAccount.get().signOut();
	}

	/**
	 * This always reports STATUS_OK, even for an id the game never defined, where the real service
	 * answers with an error status such as STATUS_ACHIEVEMENT_UNKNOWN.
	 */
	private void _answer(final OnAchievementUpdatedListener listener, final String achievementId) {
		post(new Runnable() {
			public void run() {
				listener.onAchievementUpdated(STATUS_OK, achievementId);
			}
		});
	}

	public static class Builder {

		private final Context _context;
		private final ConnectionCallbacks _callbacks;
		private final OnConnectionFailedListener _failedListener;

		public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
			_context = context;
			_callbacks = callbacks;
			_failedListener = failedListener;
		}

		public GamesClient create() {
			return new GamesClient(_context, _callbacks, _failedListener);
		}
	}
}
