package com.lanretro.fw.model.viral.googleplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.appstate.AppStateClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.plus.PlusClient;
import com.lanretro.fw.utils.MilLog;

import java.util.ArrayList;

/**
 * Signs the player in to the Google Play services clients GooglePlayServicesManager asks for
 * (its CLIENT_* bits) and tells the listener the outcome. The clients are connected one after
 * the other, and the player is signed in once all of them are. onStart signs in quietly: a
 * failure is kept and reported. A sign-in the user asked for also starts the failure's
 * resolution screen when it has one; the screen's answer comes back through onActivityResult.
 */
//=================================================================================================
public class GooglePlayServicesHelper implements GooglePlayServicesClient.ConnectionCallbacks,
GooglePlayServicesClient.OnConnectionFailedListener
//=================================================================================================
{
	/**
	 * Told the outcome of each sign-in.
	 */
	public interface GooglePlayServicesHelperListener
	{
		void onSignInFailed();

		void onSignInSucceeded();

		void onSignInUserCanceled();
	}

	/**
	 * Why a sign-in failed: the service's error code and, when the failure came back from the
	 * resolution screen, that screen's result code (NO_ACTIVITY_RESULT_CODE otherwise).
	 */
	public static class SignInFailureReason
	{
		public static final int NO_ACTIVITY_RESULT_CODE = -100;

		private final int _serviceErrorCode;
		private final int _activityResultCode;

		SignInFailureReason(int serviceErrorCode, int activityResultCode)
		{
			_serviceErrorCode = serviceErrorCode;
			_activityResultCode = activityResultCode;
		}

		public int getServiceErrorCode()
		{
			return _serviceErrorCode;
		}

		public int getActivityResultCode()
		{
			return _activityResultCode;
		}

		@Override
		public String toString()
		{
			return "SignInFailureReason(serviceErrorCode: " + _serviceErrorCode
				+ (_activityResultCode == NO_ACTIVITY_RESULT_CODE ? "" : ", activityResultCode: " + _activityResultCode) + ")";
		}
	}

	private static final String _TAG = GooglePlayServicesHelper.class.getSimpleName();

	/**
	 * Request code of the resolution screen, apart from the manager's own 5000-5020.
	 */
	private static final int _REQUEST_RESOLVE = 9001;

	private static final String _SCOPE_GAMES = "https://www.googleapis.com/auth/games";
	private static final String _SCOPE_PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";
	private static final String _SCOPE_APP_STATE = "https://www.googleapis.com/auth/appstate";

	private Activity _activity;
	private GooglePlayServicesHelperListener _listener;
	private int _requestedClients;
	private final ArrayList<String> _scopes = new ArrayList<String>();

	private GamesClient _gamesClient;
	private PlusClient _plusClient;
	private AppStateClient _appStateClient;

	/**
	 * The client being connected (one CLIENT_* bit, 0 when none) and the clients connected so far.
	 */
	private int _connectingClient;
	private int _connectedClients;

	private boolean _signedIn;
	private boolean _userInitiated;
	private boolean _expectingResolution;
	private ConnectionResult _connectionResult;
	private SignInFailureReason _signInError;
	private String _invitationId;

	private boolean _debugLog;
	private String _debugTag = _TAG;

	public GooglePlayServicesHelper(Activity activity)
	{
		_activity = activity;
	}

	// ==============================================================================================
	// setup and lifecycle
	// ==============================================================================================
	/**
	 * Builds the requested clients, with this helper as their connection callbacks.
	 */
	public void setup(GooglePlayServicesHelperListener listener, int clientsToUse, String... additionalScopes)
	{
		_listener = listener;
		_requestedClients = clientsToUse;

		_scopes.clear();
		if ((clientsToUse & GooglePlayServicesManager.CLIENT_GAMES) != 0)
			_scopes.add(_SCOPE_GAMES);
		if ((clientsToUse & GooglePlayServicesManager.CLIENT_PLUS) != 0)
			_scopes.add(_SCOPE_PLUS_LOGIN);
		if ((clientsToUse & GooglePlayServicesManager.CLIENT_APPSTATE) != 0)
			_scopes.add(_SCOPE_APP_STATE);
		if (additionalScopes != null)
		{
			for (String scope : additionalScopes)
				_scopes.add(scope);
		}

		_debugLog("setup clients: " + clientsToUse + ", scopes: " + getScopes());

		if ((clientsToUse & GooglePlayServicesManager.CLIENT_GAMES) != 0)
			_gamesClient = new GamesClient.Builder(_activity, this, this).create();
		if ((clientsToUse & GooglePlayServicesManager.CLIENT_PLUS) != 0)
			_plusClient = new PlusClient.Builder(_activity, this, this).build();
		if ((clientsToUse & GooglePlayServicesManager.CLIENT_APPSTATE) != 0)
			_appStateClient = new AppStateClient.Builder(_activity, this, this).create();
	}

	/**
	 * Signs in quietly, unless a resolution screen is up: its answer goes on with the sign-in.
	 */
	public void onStart(Activity activity)
	{
		_activity = activity;
		_debugLog("onStart");
		_connectNextClient();
	}

	public void onStop()
	{
		_debugLog("onStop");
		_disconnect();
	}

	/**
	 * Only the resolution screen's answer is handled: OK connects again, cancel is the user's,
	 * anything else fails the sign-in with that result code.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode != _REQUEST_RESOLVE || !_expectingResolution)
			return;

		_debugLog("onActivityResult resultCode: " + resultCode);
		_expectingResolution = false;

		if (resultCode == Activity.RESULT_OK)
		{
			_connectNextClient();
		}
		else if (resultCode == Activity.RESULT_CANCELED)
		{
			_userInitiated = false;
			_disconnect();
			_listener.onSignInUserCanceled();
		}
		else
		{
			_fail(new SignInFailureReason(_connectionResult.getErrorCode(), resultCode));
		}
	}

	// ==============================================================================================
	// sign in, sign out
	// ==============================================================================================
	public void beginUserInitiatedSignIn()
	{
		_debugLog("beginUserInitiatedSignIn signedIn: " + _signedIn);
		if (_signedIn)
		{
			_listener.onSignInSucceeded();
			return;
		}

		_userInitiated = true;
		_signInError = null;
		_connectNextClient();
	}

	/**
	 * Signs the games client out, clears the Plus account and disconnects.
	 */
	public void signOut()
	{
		_debugLog("signOut");
		if (_gamesClient != null && _gamesClient.isConnected())
			_gamesClient.signOut();
		if (_plusClient != null && _plusClient.isConnected())
			_plusClient.clearDefaultAccount();
		_disconnect();
	}

	/**
	 * Connects the given clients again; the listener is told once all are connected.
	 */
	public void reconnectClients(int whichClients)
	{
		int clients = whichClients & _connectedClients;
		for (int client = GooglePlayServicesManager.CLIENT_GAMES; client <= GooglePlayServicesManager.CLIENT_APPSTATE; client <<= 1)
		{
			if ((clients & client) != 0)
				_getClient(client).disconnect();
		}
		_connectedClients &= ~clients;
		_signedIn = false;
		_connectNextClient();
	}

	@Override
	public void onConnected(Bundle connectionHint)
	{
		_debugLog("onConnected client: " + _connectingClient);
		if (_connectingClient == GooglePlayServicesManager.CLIENT_GAMES && connectionHint != null)
			_invitationId = connectionHint.getString(GamesClient.EXTRA_INVITATION);

		_connectedClients |= _connectingClient;
		_connectingClient = 0;
		_connectNextClient();
	}

	/**
	 * During a sign-in the user asked for, a failure that has a resolution starts its screen;
	 * otherwise the reason is kept and the sign-in fails.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result)
	{
		_debugLog("onConnectionFailed client: " + _connectingClient + ", result: " + result);
		_connectingClient = 0;
		_connectionResult = result;

		if (_userInitiated && result.hasResolution())
		{
			_expectingResolution = true;
			result.startResolutionForResult(_activity, _REQUEST_RESOLVE);
		}
		else
		{
			_fail(new SignInFailureReason(result.getErrorCode(), SignInFailureReason.NO_ACTIVITY_RESULT_CODE));
		}
	}

	/**
	 * Connects the first requested client not yet connected, one at a time; with all of them
	 * connected the player is signed in.
	 */
	private void _connectNextClient()
	{
		if (_connectingClient != 0 || _expectingResolution)
			return;

		int pending = _requestedClients & ~_connectedClients;
		if (pending == 0)
		{
			_signedIn = true;
			_userInitiated = false;
			_signInError = null;
			_listener.onSignInSucceeded();
			return;
		}

		_connectingClient = Integer.lowestOneBit(pending);
		_debugLog("connecting client: " + _connectingClient);
		_getClient(_connectingClient).connect();
	}

	private void _fail(SignInFailureReason reason)
	{
		_debugLog("sign-in failed: " + reason);
		_signInError = reason;
		_userInitiated = false;
		_disconnect();
		_listener.onSignInFailed();
	}

	private void _disconnect()
	{
		for (int client = GooglePlayServicesManager.CLIENT_GAMES; client <= GooglePlayServicesManager.CLIENT_APPSTATE; client <<= 1)
		{
			if ((_requestedClients & client) != 0)
				_getClient(client).disconnect();
		}
		_connectingClient = 0;
		_connectedClients = 0;
		_signedIn = false;
	}

	private GooglePlayServicesClient _getClient(int client)
	{
		return client == GooglePlayServicesManager.CLIENT_GAMES ? _gamesClient
			: (client == GooglePlayServicesManager.CLIENT_PLUS ? _plusClient : _appStateClient);
	}

	// ==============================================================================================
	// state
	// ==============================================================================================
	public boolean isSignedIn()
	{
		return _signedIn;
	}

	public boolean hasSignInError()
	{
		return _signInError != null;
	}

	public SignInFailureReason getSignInError()
	{
		return _signInError;
	}

	/**
	 * Null when the games client was not requested; likewise for the other two.
	 */
	public GamesClient getGamesClient()
	{
		return _gamesClient;
	}

	public PlusClient getPlusClient()
	{
		return _plusClient;
	}

	public AppStateClient getAppStateClient()
	{
		return _appStateClient;
	}

	/**
	 * The invitation the games client was connected with, or null.
	 */
	public String getInvitationId()
	{
		return _invitationId;
	}

	/**
	 * The requested scopes, separated by spaces.
	 */
	public String getScopes()
	{
		return TextUtils.join(" ", _scopes);
	}

	public String[] getScopesArray()
	{
		return _scopes.toArray(new String[_scopes.size()]);
	}

	// ==============================================================================================
	// debug and alerts
	// ==============================================================================================
	public void enableDebugLog(boolean enabled, String tag)
	{
		_debugLog = enabled;
		_debugTag = tag;
	}

	public void showAlert(String title, String message)
	{
		new AlertDialog.Builder(_activity).setTitle(title).setMessage(message)
			.setNeutralButton(android.R.string.ok, null).create().show();
	}

	public void showAlert(String message)
	{
		new AlertDialog.Builder(_activity).setMessage(message)
			.setNeutralButton(android.R.string.ok, null).create().show();
	}

	private void _debugLog(String message)
	{
		if (_debugLog)
			MilLog.Debug(_debugTag, message);
	}
}
