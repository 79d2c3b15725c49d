package com.facebook;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook Android SDK's Session: one active session at a time, for the local
 * user of this device, with no network. LoginButton's click opens it with read permissions only;
 * publish permissions are added on request; each change of state reaches, on the main thread,
 * every StatusCallback a UiLifecycleHelper was built with.
 */
public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class NewPermissionsRequest {
		private final List<String> _permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			_permissions = permissions;
		}

		public NewPermissionsRequest setDefaultAudience(SessionDefaultAudience defaultAudience) {
			return this;
		}

		public NewPermissionsRequest setRequestCode(int requestCode) {
			return this;
		}
	}

	private static final AtomicLong _lastId = new AtomicLong(System.currentTimeMillis());
	private static final String _userId = newId();
	private static final List<StatusCallback> _callbacks = new CopyOnWriteArrayList<StatusCallback>();
	private static Session _active;

	private final List<String> _permissions = new CopyOnWriteArrayList<String>(Collections.singletonList("public_profile"));
	private volatile SessionState _state = SessionState.OPENED;

	public static Session getActiveSession() {
		return _active;
	}

	/** Opens a new active session for the local user, with read permissions only. */
	public static Session openActiveSession() {
		_active = new Session();
		_active._changeState(SessionState.OPENED);
		return _active;
	}

	static void addCallback(StatusCallback callback) {
		_callbacks.add(callback);
	}

	static String newId() {
		return String.valueOf(_lastId.incrementAndGet());
	}

	public boolean isOpened() {
		return _state.isOpened();
	}

	public List<String> getPermissions() {
		return new ArrayList<String>(_permissions);
	}

	public void requestNewPublishPermissions(NewPermissionsRequest newPermissionsRequest) {
		if (newPermissionsRequest._permissions != null)
			for (String permission : newPermissionsRequest._permissions)
				if (!_permissions.contains(permission))
					_permissions.add(permission);
		_changeState(SessionState.OPENED_TOKEN_UPDATED);
	}

	public void closeAndClearTokenInformation() {
		_permissions.clear();
		_changeState(SessionState.CLOSED);
	}

	/** The local user's profile, as the graph answers "me". */
	JSONObject user() {
		return new JSONObject(Map.of("id", _userId, "name", "Local Player", "first_name", "Local",
				"last_name", "Player", "username", "local.player", "locale", Locale.getDefault().toString()));
	}

	/** Posts one story of the local user and gives its new id. */
	public String postStory() {
		return _userId + "_" + newId();
	}

	private void _changeState(final SessionState state) {
		_state = state;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (StatusCallback callback : _callbacks)
					callback.call(Session.this, state, null);
			}
		});
	}
}
