package com.android.vending.billing.util;

/**
 * Stand-in for the in-app billing helper's IabResult: a response code (0 is success) and its
 * message.
 */
public class IabResult {

	private final int _response;
	private final String _message;

	public IabResult(int response, String message) {
		_response = response;
		_message = message;
	}

	public boolean isSuccess() {
		return _response == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + _message + " (response " + _response + ")";
	}
}
