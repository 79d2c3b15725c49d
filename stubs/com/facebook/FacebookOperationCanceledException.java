package com.facebook;

/**
 * Stand-in for the Facebook Android SDK's FacebookOperationCanceledException: the error given
 * when the user cancels.
 */
public class FacebookOperationCanceledException extends FacebookException {

	private static final long serialVersionUID = 1L;

	public FacebookOperationCanceledException(String message) {
		super(message);
	}
}
