package com.google.android.gms.common;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.plus.model.people.Person;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Stand-in for what Google Play services keeps on the device about its one Google account: whether
 * it is signed in to this game, the player and person it is, the people in its circles (none at
 * first), the best score per leaderboard and the state per achievement. The games, Plus and app
 * state clients (Client below) connect to it and read and change this state; nothing leaves the
 * device. The Play services sign-in screen, when the user goes through it, calls signIn().
 */
public class LocalAccount {

	/** Action of the sign-in screen a SIGN_IN_REQUIRED result resolves with. */
	public static final String ACTION_SIGN_IN = "com.google.android.gms.SIGN_IN";

	private static LocalAccount _instance = new LocalAccount();

	private final String _name = "player@localhost";
	private final Person _me = new Person("local-player", "Local Player", new Person.Name("Local", "Player"), _name);
	private final ArrayList<Person> _people = new ArrayList<Person>();
	private final HashMap<String, Long> _bestScores = new HashMap<String, Long>();
	private final HashSet<String> _unlocked = new HashSet<String>();
	private final HashMap<String, Integer> _steps = new HashMap<String, Integer>();
	private boolean _signedIn = true;

	public static LocalAccount get() {
		return _instance;
	}

	/** A fresh account: signed in, nobody in its circles, nothing posted. */
	public static void reset() {
		_instance = new LocalAccount();
	}

	public String getName() {
		return _name;
	}

	public Person getPerson() {
		return _me;
	}

	public boolean isSignedIn() {
		return _signedIn;
	}

	public void signIn() {
		_signedIn = true;
	}

	public void signOut() {
		_signedIn = false;
	}

	public void addVisiblePerson(String id, String displayName) {
		_people.add(new Person(id, displayName, null, null));
	}

	public List<Person> getVisiblePeople() {
		return new ArrayList<Person>(_people);
	}

	/** Keeps the higher of the kept and the given score. */
	public void submitScore(String leaderboardId, long score) {
		Long best = _bestScores.get(leaderboardId);
		if (best == null || score > best)
			_bestScores.put(leaderboardId, score);
	}

	/** The best score kept for that leaderboard, or null when none was posted. */
	public Long getBestScore(String leaderboardId) {
		return _bestScores.get(leaderboardId);
	}

	public int getLeaderboardCount() {
		return _bestScores.size();
	}

	public void unlockAchievement(String achievementId) {
		_unlocked.add(achievementId);
		if (!_steps.containsKey(achievementId))
			_steps.put(achievementId, 0);
	}

	public boolean isUnlocked(String achievementId) {
		return _unlocked.contains(achievementId);
	}

	public void incrementAchievement(String achievementId, int numSteps) {
		Integer steps = _steps.get(achievementId);
		_steps.put(achievementId, (steps == null ? 0 : steps) + numSteps);
	}

	/** The steps made on that achievement, or 0. */
	public int getSteps(String achievementId) {
		Integer steps = _steps.get(achievementId);
		return steps == null ? 0 : steps;
	}

	public int getAchievementCount() {
		return _steps.size();
	}

	/**
	 * What a games, Plus or app state client does to connect: the answer comes on the main
	 * thread, connected when the account is signed in, otherwise SIGN_IN_REQUIRED with the
	 * sign-in screen as its resolution. A disconnect drops an answer still pending.
	 */
	public abstract static class Client implements GooglePlayServicesClient {

		private final Handler _handler = new Handler(Looper.getMainLooper());
		protected final Context _context;
		private final ConnectionCallbacks _callbacks;
		private final OnConnectionFailedListener _failedListener;
		private boolean _connected;
		private int _attempt;

		protected Client(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
			_context = context;
			_callbacks = callbacks;
			_failedListener = failedListener;
		}

		public void connect() {
			final int attempt = ++_attempt;
			_handler.post(new Runnable() {
				public void run() {
					if (attempt != _attempt)
						return;
					if (get().isSignedIn()) {
						_connected = true;
						_callbacks.onConnected(null);
					} else {
						Intent signIn = new Intent(ACTION_SIGN_IN).putExtra(AccountManager.KEY_ACCOUNT_NAME, get().getName());
						_failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, signIn));
					}
				}
			});
		}

		public void disconnect() {
			_attempt++;
			_connected = false;
		}

		public boolean isConnected() {
			return _connected;
		}

		/** Runs an answer on the main thread, as the service's answers come. */
		protected void post(Runnable answer) {
			_handler.post(answer);
		}
	}
}
