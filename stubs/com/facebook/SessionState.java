package com.facebook;

/**
 * Stand-in for the Facebook Android SDK's SessionState: the states a Session goes through.
 */
public enum SessionState {
	OPENED,
	OPENED_TOKEN_UPDATED,
	CLOSED;

	public boolean isOpened() {
		return this == OPENED || this == OPENED_TOKEN_UPDATED;
	}

	public boolean isClosed() {
		return this == CLOSED;
	}
}
