package com.facebook;

/**
 * Stand-in for the Facebook Android SDK's FacebookException: the unchecked error the SDK hands
 * to listeners.
 */
public class FacebookException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FacebookException(String message) {
		super(message);
	}
}
