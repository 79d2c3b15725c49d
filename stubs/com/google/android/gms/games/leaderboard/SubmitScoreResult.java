package com.google.android.gms.games.leaderboard;

/**
 * Stand-in for Google Play games' SubmitScoreResult: the status of one submitted score.
 */
public class SubmitScoreResult {

	private final int _statusCode;

	public SubmitScoreResult(int statusCode) {
		_statusCode = statusCode;
	}

	public int getStatusCode() {
		return _statusCode;
	}
}
