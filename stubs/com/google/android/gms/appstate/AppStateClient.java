package com.google.android.gms.appstate;

import android.content.Context;

import com.google.android.gms.common.LocalAccount;

/**
 * Stand-in for Google Play services' AppStateClient (cloud save): here only its connection to the
 * local account, as nothing reads or writes saved state.
 */
public class AppStateClient extends LocalAccount.Client {

	private AppStateClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
		super(context, callbacks, failedListener);
	}

	public static class Builder {

		private final Context _context;
		private final ConnectionCallbacks _callbacks;
		private final OnConnectionFailedListener _failedListener;

		public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
			_context = context;
			_callbacks = callbacks;
			_failedListener = failedListener;
		}

		public AppStateClient create() {
			return new AppStateClient(_context, _callbacks, _failedListener);
		}
	}
}
