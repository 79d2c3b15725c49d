package com.google.android.gms.common;

import android.os.Bundle;

/**
 * Stand-in for Google Play services' GooglePlayServicesClient: what the games, Plus and app state
 * clients share, connecting to the service and reporting the outcome through the two listeners.
 */
public interface GooglePlayServicesClient {

	void connect();

	void disconnect();

	boolean isConnected();

	/** Told once the client is connected. */
	interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);
	}

	/** Told when the connection could not be made, with the reason. */
	interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}
}
