package com.facebook;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook Android SDK's FacebookRequestError: the error of a graph request,
 * with its code, type, message and the raw result body (null when built from code, type and
 * message only).
 */
public class FacebookRequestError {

	private final int _errorCode;
	private final String _errorType;
	private final String _errorMessage;
	private final JSONObject _requestResultBody;

	public FacebookRequestError(int errorCode, String errorType, String errorMessage) {
		this(errorCode, errorType, errorMessage, null);
	}

	FacebookRequestError(int errorCode, String errorType, String errorMessage, JSONObject requestResultBody) {
		_errorCode = errorCode;
		_errorType = errorType;
		_errorMessage = errorMessage;
		_requestResultBody = requestResultBody;
	}

	public int getErrorCode() {
		return _errorCode;
	}

	public String getErrorMessage() {
		return _errorMessage;
	}

	public JSONObject getRequestResultBody() {
		return _requestResultBody;
	}

	@Override
	public String toString() {
		return "{FacebookRequestError: errorCode: " + _errorCode + ", errorType: " + _errorType + ", errorMessage: " + _errorMessage + "}";
	}
}
