package com.facebook;

import com.facebook.model.GraphObject;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook Android SDK's Response: the answer to a graph request, either a
 * graph object over the answered JSON or an error.
 */
public class Response {

	private final JSONObject _json;
	private final FacebookRequestError _error;

	Response(JSONObject json, FacebookRequestError error) {
		_json = json;
		_error = error;
	}

	public FacebookRequestError getError() {
		return _error;
	}

	public GraphObject getGraphObject() {
		return getGraphObjectAs(GraphObject.class);
	}

	public <T extends GraphObject> T getGraphObjectAs(Class<T> graphObjectClass) {
		return (_json == null ? null : GraphObject.Factory.create(_json, graphObjectClass));
	}
}
