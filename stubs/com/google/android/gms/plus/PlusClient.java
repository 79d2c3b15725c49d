package com.google.android.gms.plus;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.LocalAccount;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

/**
 * Stand-in for Google Play services' PlusClient: the Google+ side of the device's local account,
 * its person, its account name and the people in its circles. Connected only while the account
 * is signed in; clearDefaultAccount signs it out.
 */
public class PlusClient extends LocalAccount.Client {

	private PlusClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
		super(context, callbacks, failedListener);
	}

	/** The account's person, or null while not connected. */
	public Person getCurrentPerson() {
		return isConnected() ? LocalAccount.get().getPerson() : null;
	}

	/** The account's name, or null while not connected. */
	public String getAccountName() {
		return isConnected() ? LocalAccount.get().getName() : null;
	}

	public void clearDefaultAccount() {
		LocalAccount.get().signOut();
	}

	/**
	 * Answers on the main thread with the account's visible people, or SIGN_IN_REQUIRED and no
	 * people while not connected. One page holds everyone, so there is no next page token.
	 */
	public void loadVisiblePeople(final OnPeopleLoadedListener listener, String pageToken) {
		final boolean connected = isConnected();
		post(new Runnable() {
			public void run() {
				if (connected)
					listener.onPeopleLoaded(new ConnectionResult(ConnectionResult.SUCCESS, null), new PersonBuffer(LocalAccount.get().getVisiblePeople()), null);
				else
					listener.onPeopleLoaded(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, null), null, null);
			}
		});
	}

	public interface OnPeopleLoadedListener {
		void onPeopleLoaded(ConnectionResult status, PersonBuffer personBuffer, String nextPageToken);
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

		public PlusClient build() {
			return new PlusClient(_context, _callbacks, _failedListener);
		}
	}
}
