package com.google.android.gms.games.achievement;

/**
 * Stand-in for Google Play games' OnAchievementUpdatedListener: told the outcome of an immediate
 * unlock or increment.
 */
public interface OnAchievementUpdatedListener {
	void onAchievementUpdated(int statusCode, String achievementId);
}
