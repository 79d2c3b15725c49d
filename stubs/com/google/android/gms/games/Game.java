package com.google.android.gms.games;

import android.net.Uri;

/**
 * Stand-in for Google Play games' Game: the game as the device knows it, its app id, the app's
 * label and package, and how many achievements and leaderboards the player has posted to. What
 * only the Play console would hold (description, developer, categories, images) is null.
 */
public class Game {

	private final String _applicationId;
	private final String _displayName;
	private final String _instancePackageName;
	private final int _achievementTotalCount;
	private final int _leaderboardCount;

	public Game(String applicationId, String displayName, String instancePackageName, int achievementTotalCount, int leaderboardCount) {
		_applicationId = applicationId;
		_displayName = displayName;
		_instancePackageName = instancePackageName;
		_achievementTotalCount = achievementTotalCount;
		_leaderboardCount = leaderboardCount;
	}

	public String getApplicationId() {
		return _applicationId;
	}

	public String getDisplayName() {
		return _displayName;
	}

	public String getInstancePackageName() {
		return _instancePackageName;
	}

	public int getAchievementTotalCount() {
		return _achievementTotalCount;
	}

	public int getLeaderboardCount() {
		return _leaderboardCount;
	}

	public String getDescription() {
		return null;
	}

	public String getDeveloperName() {
		return null;
	}

	public String getPrimaryCategory() {
		return null;
	}

	public String getSecondaryCategory() {
		return null;
	}

	public Uri getFeaturedImageUri() {
		return null;
	}

	public Uri getHiResImageUri() {
		return null;
	}

	public Uri getIconImageUri() {
		return null;
	}
}
