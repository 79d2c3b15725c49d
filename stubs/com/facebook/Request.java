/*
 * Answers graph requests on the device from the Session's state, calling callbacks from
 * executeAndWait or RequestAsyncTask. In the Facebook SDK, each request is sent over the network
 * to the Graph API and answered by the server; here no request leaves the device.
 */
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook Android SDK's Request: a graph request answered on this device from
 * the session's state, with no network. Without an open session it fails. "me" gives the local
 * user; "/fql" answers the friends query (no friends) and the permissions query (1 for each
 * permission the session holds, else 0); a POST is refused with code 200 unless the session
 * holds publish_actions, else answered with a new id.
 */
public class Request {

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private static final Pattern _PERMISSIONS_QUERY = Pattern.compile("SELECT (.+) FROM permissions WHERE uid = me\\(\\)");
	private static final String _FRIENDS_QUERY = "FROM friend WHERE uid1 = me()";

	private final Session _session;
	private final String _graphPath;
	private final Bundle _parameters;
	private final HttpMethod _httpMethod;
	private final Callback _callback;
	private GraphObject _graphObject;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod) {
		this(session, graphPath, parameters, httpMethod, null);
	}

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		_session = session;
		_graphPath = graphPath;
		_parameters = parameters;
		_httpMethod = httpMethod;
		_callback = callback;
	}

	public static Request newMeRequest(Session session, final GraphUserCallback callback) {
		return new Request(session, "me", null, HttpMethod.GET, new Callback() {
			@Override
			public void onCompleted(Response response) {
				callback.onCompleted(response.getGraphObjectAs(GraphUser.class), response);
			}
		});
	}

	public static RequestAsyncTask executeBatchAsync(Request... requests) {
		return new RequestBatch(requests).executeAsync();
	}

	public void setGraphObject(GraphObject graphObject) {
		_graphObject = graphObject;
	}

	/** Answers inline, then calls the callback. */
	public Response executeAndWait() {
		Response response = answer();
		complete(response);
		return response;
	}

	void complete(Response response) {
		if (_callback != null)
			_callback.onCompleted(response);
	}

	Response answer() {
		if (_session == null || !_session.isOpened())
			return _fail(190, "OAuthException", "No open session");
		try {
			if (_httpMethod == HttpMethod.POST) {
				if (!_session.getPermissions().contains("publish_actions"))
					return _fail(200, "OAuthException", "(#200) Requires extended permission: publish_actions");
				return new Response(new JSONObject().put("id", _session.postStory()), null);
			}
			if (_graphPath.equals("me"))
				return new Response(_session.user(), null);
			String query = (_parameters == null ? null : _parameters.getString("q"));
			if (_graphPath.equals("/fql") && query != null) {
				JSONArray data = new JSONArray();
				Matcher m = _PERMISSIONS_QUERY.matcher(query);
				if (m.matches()) {
					JSONObject row = new JSONObject();
					for (String permission : m.group(1).split(","))
						row.put(permission.trim(), _session.getPermissions().contains(permission.trim()) ? 1 : 0);
					data.put(row);
				} else if (!query.contains(_FRIENDS_QUERY)) {
					return _fail(601, "OAuthException", "Unknown query: " + query);
				}
				return new Response(new JSONObject().put("data", data), null);
			}
		} catch (JSONException e) {
			return _fail(1, "JSONException", e.getMessage());
		}
		return _fail(100, "GraphMethodException", "Unknown path: " + _graphPath);
	}

	private static Response _fail(int code, String type, String message) {
		JSONObject body = new JSONObject();
		try {
			body.put("error", new JSONObject().put("code", code).put("type", type).put("message", message));
		} catch (JSONException e) {
		}
		return new Response(null, new FacebookRequestError(code, type, message, body));
	}
}
