package com.google.android.gms.games.leaderboard;

/**
 * Stand-in for Google Play games' OnScoreSubmittedListener: told the outcome of an immediate
 * score submission.
 */
public interface OnScoreSubmittedListener {
	void onScoreSubmitted(int statusCode, SubmitScoreResult result);
}
