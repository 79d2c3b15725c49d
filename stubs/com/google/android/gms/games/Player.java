package com.google.android.gms.games;

/**
 * Stand-in for Google Play games' Player: the signed-in player's id and display name.
 */
public class Player {

	private final String _playerId;
	private final String _displayName;

	public Player(String playerId, String displayName) {
		_playerId = playerId;
		_displayName = displayName;
	}

	public String getPlayerId() {
		return _playerId;
	}

	public String getDisplayName() {
		return _displayName;
	}
}
