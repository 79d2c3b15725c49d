/*
 * Bridges a Unity-hosted activity to the Google Play games and Google+ services. Unity sends an
 * action name with a JSON parameter object to initAction, which passes it to one private handler
 * per action; results go back as one JSON message string through the activity's unitySendMessage.
 * A single shared instance holds the activity, the helper that owns the service clients, the
 * gathered user data, the loaded friend list and the ids chosen for the last invitation. The
 * lifecycle calls need an order: setActivity first, then onActivityCreate, which reads the games
 * app id from manifest metadata and builds and sets up the helper; start, stop and activity
 * results reach the helper only when that id was found. Sign-in outcomes come back through the
 * helper listener callbacks, while user data, friend lists and score or achievement updates finish
 * asynchronously through the service listeners this class implements.
 */
package com.lanretro.fw.model.viral.googleplus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.appstate.AppStateClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Game;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.OnAchievementUpdatedListener;
import com.google.android.gms.games.leaderboard.OnScoreSubmittedListener;
import com.google.android.gms.games.leaderboard.SubmitScoreResult;
import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.PlusShare;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;
import com.lanretro.fw.controller.IActivityAware;
import com.lanretro.fw.controller.MilUnityActivity;
import com.lanretro.fw.utils.AppInfos;
import com.lanretro.fw.utils.MilLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlayServicesManager implements IActivityAware, 
GooglePlayServicesHelper.GooglePlayServicesHelperListener,
OnScoreSubmittedListener,
OnAchievementUpdatedListener,
PlusClient.OnPeopleLoadedListener
{
	/**
	 * Action names Unity passes to initAction; each is matched exactly with equals, and the same
	 * name is echoed back in the "action" field of the reply.
	 */
	private static final String _ACTION_CHECK_SESSION_STATE = "checkSession";
	private static final String _ACTION_LOGIN = "login";
	private static final String _ACTION_LOGOUT = "logout";
	private static final String _ACTION_REQUEST_USER_DATA = "getUserData";
	private static final String _ACTION_REQUEST_FRIENDS = "requestFriends";
	
	private static final String _ACTION_SUBMIT_SCORE = "submitScore";
	private static final String _ACTION_SUBMIT_SCORE_IMMEDIATE = "submitScoreImmediate";
	
	private static final String _ACTION_SHOW_LEADERBOARD = "showLeaderboard";
	private static final String _ACTION_SHOW_ALL_LEADERBOARDS = "showAllLeaderboards";
	
	private static final String _ACTION_UNLOCK_ACHIEVEMENT = "unlockAchievement";
	private static final String _ACTION_UNLOCK_ACHIEVEMENT_IMMEDIATE = "unlockAchievementImmediate";
	
	private static final String _ACTION_INCREMENT_ACHIEVEMENT = "incrementAchievement";
	private static final String _ACTION_INCREMENT_ACHIEVEMENT_IMMEDIATE = "incrementAchievementImmediate";
	
	private static final String _ACTION_SHOW_ACHIEVEMENTS = "showAchievements";
	
	
	
	/**
	 * Error code sent for every action, known or not, when onActivityCreate found no games app id
	 * in the manifest metadata.
	 */
	private static final int _ERROR_CODE_METADATA_TAG_APP_ID_REQUIRED = -10000;
	
	/**
	 * Request codes given to startActivityForResult; onActivityResult checks only _REQUEST_FRIENDS
	 * itself, and the other results just reach the helper.
	 */
	private static final int _REQUEST_LEADERBOARD = 5000;
	private static final int _REQUEST_ACHIEVEMENT = 5010;
	private static final int _REQUEST_FRIENDS = 5020;
	
	/**
	 * Values of the "sessionState" field in check-session and login replies.
	 */
	private static final String _INT_SESSION_STATE_DISCONNECTED = "Disconnected";
	private static final String _INT_SESSION_STATE_CONNECTED_SIMPLE = "ConnectedSimplePermissions";
	
	/**
	 * Created by getInstance on first use, without any locking.
	 */
	private static GooglePlayServicesManager _instance;
	private static final String _TAG = GooglePlayServicesManager.class.getSimpleName();
	
	/**
	 * Set by setActivity and cleared in onActivityDestroy; every reply to Unity, share dialog and
	 * games screen goes through it, so those calls need it set.
	 */
	private MilUnityActivity _activity;
	/**
	 * Built by _fetchUserData and completed in onPeopleLoaded, which reads it, so a people-load
	 * reply relies on a fetch having run first.
	 */
	private JSONObject _userData;
	/**
	 * People from the last successful people load, kept as id plus display name; _requestFriends
	 * picks invitation recipients only from this list.
	 */
	private ArrayList<Person> _friends;
	/**
	 * Ids actually added to the last invitation, sent back to Unity when the share activity
	 * returns RESULT_OK.
	 */
	private ArrayList<String> _invitedFriendsId;
	
	
	/**
	 * Bit flags for the clients the helper connects; CLIENT_ALL is 1 | 2 | 4 = 7.
	 */
	public static final int CLIENT_GAMES = 1;
    public static final int CLIENT_PLUS = 2;
    public static final int CLIENT_APPSTATE = 4;
    public static final int CLIENT_ALL = 7;
    
    private String _googlePlayServicesAppId;

    
    
    /**
     * Defaults to games plus Plus, 1 | 2 = 3; passed to the helper's setup in onActivityCreate.
     */
    protected int mRequestedClients = CLIENT_GAMES | CLIENT_PLUS;
    private String[] mAdditionalScopes;
	
	protected String mDebugTag = _TAG;
	protected boolean mDebugLog = false;
	/**
	 * Name of the action in progress; _fetchUserData clears it when it replies without a people
	 * load.
	 */
	private String _currentAction = null;
    
    /**
     * Replaced in onActivityCreate by a helper built with the activity and set up there; the
     * forwarding methods below use whichever helper the field holds at call time.
     */
    protected GooglePlayServicesHelper mHelper = new GooglePlayServicesHelper(_activity);
	
	/**
	 * Private, so the only instance comes from getInstance.
	 */
	private GooglePlayServicesManager()
	{
	    	    
	    
	}
	
	/**
	 * Returns the shared instance, creating it on the first call.
	 */
	public static GooglePlayServicesManager getInstance() 
	{
		if (_instance == null)
		{
			_instance = new GooglePlayServicesManager();
		}
		
		return _instance;
	}
	
	/**
     * Sets the requested clients. Only has an effect when called before onActivityCreate().
     *
     * @param clientsToUse the clients to use. Pass a bitwise OR of CLIENT_GAMES, CLIENT_PLUS, etc.
     */
    protected void setRequestedClients(int clientsToUse, String... additionalScopes) {
        mRequestedClients = clientsToUse;
        mAdditionalScopes = additionalScopes;
    }

    /** Returns the games client. */
    protected GamesClient getGamesClient() {
        return mHelper.getGamesClient();
    }

    /** Returns the app state client. */
    protected AppStateClient getAppStateClient() {
        return mHelper.getAppStateClient();
    }

    /** Returns the plus client. */
    protected PlusClient getPlusClient() {
        return mHelper.getPlusClient();
    }

    /** Returns whether or not the user is signed in. */
    protected boolean isSignedIn() {
        return mHelper.isSignedIn();
    }

    /*
     * The following methods are "forwards" to the underlying
     * GooglePlayServicesHelper.
     */
    
    protected void beginUserInitiatedSignIn() 
    {
    	// Sign-in runs on the UI thread of the current activity; with no current activity the
    	// request is dropped and Unity gets no reply.
    	final MilUnityActivity mua = MilUnityActivity.currentActivity;
        
        if (mua != null)
        {
        	// The final copy fixes the helper used by the runnable to the one held when this
        	// method was called, even if mHelper is replaced before the runnable runs.
        	final GooglePlayServicesHelper fHelper = mHelper;
        	mua.runOnUiThread(new Runnable() {
				
				@Override
				public void run() 
				{
					fHelper.beginUserInitiatedSignIn();
				}
			});
        }
    }

    protected void signOut() {
    	
    	// Same pattern as sign-in: posted to the UI thread, skipped when no activity is current;
    	// logout sends no reply to Unity from here.
    	final MilUnityActivity mua = MilUnityActivity.currentActivity;
        
        if (mua != null)
        {
        	final GooglePlayServicesHelper fHelper = mHelper;
        	mua.runOnUiThread(new Runnable() {
				
				@Override
				public void run() 
				{
					fHelper.signOut();
				}
			});
       }
    }

    protected void showAlert(final String title, final String message) 
    {
    	// Both alert variants post to the UI thread and do nothing when no activity is current.
    	final MilUnityActivity mua = MilUnityActivity.currentActivity;
        
        if (mua != null)
        {
        	final GooglePlayServicesHelper fHelper = mHelper;
        	mua.runOnUiThread(new Runnable() {
				
				@Override
				public void run() 
				{
					fHelper.showAlert(title, message);
				}
			});
       }
    }

    protected void showAlert(final String message) {
    	final MilUnityActivity mua = MilUnityActivity.currentActivity;
        
        if (mua != null)
        {
        	final GooglePlayServicesHelper fHelper = mHelper;
        	mua.runOnUiThread(new Runnable() {
				
				@Override
				public void run() 
				{
					fHelper.showAlert(message);
				}
			});
       }
    }

    
    protected void enableDebugLog(boolean enabled, String tag) 
    {
    	mDebugLog = enabled;
    	mDebugTag = tag;
    	// The flags are kept even without a helper; onActivityCreate applies them to the new
    	// helper when mDebugLog is true.
    	if (mHelper != null)
            mHelper.enableDebugLog(enabled, tag);
    }

    protected String getInvitationId() {
        return mHelper.getInvitationId();
    }

    protected void reconnectClients(int whichClients) {
        mHelper.reconnectClients(whichClients);
    }

    protected String getScopes() {
        return mHelper.getScopes();
    }

    protected String[] getScopesArray() {
        return mHelper.getScopesArray();
    }

    protected boolean hasSignInError() {
        return mHelper.hasSignInError();
    }

    protected GooglePlayServicesHelper.SignInFailureReason getSignInError() {
        return mHelper.getSignInError();
    }
   
    
    /**
     * Handles one Unity action. Without an app id every action gets the metadata error; with one,
     * an action name not listed below is ignored with no reply. Parameters absent from actionParam
     * fall back to empty strings or zero, and each handler then decides whether that default does
     * anything.
     */
    public void initAction(String action, JSONObject actionParam) 
	{
		MilLog.Debug(_TAG, "initAction '" + action + "'");
		
		if (_googlePlayServicesAppId == null)
		{
			_sendErrorToUnity(action, _ERROR_CODE_METADATA_TAG_APP_ID_REQUIRED, "Using Google Play games services requires a metadata tag with the name <com.google.android.gms.games.APP_ID> in the application tag of your manifest", null);
		}
		else
		{
		   
			
			if (action.equals(_ACTION_CHECK_SESSION_STATE)) 
			{
				_checkSessionState();
			} 
			else if (action.equals(_ACTION_LOGIN)) 
			{
				_login();
			} 
			else if (action.equals(_ACTION_LOGOUT)) 
			{
				_logout();
			} 
			else if (action.equals(_ACTION_REQUEST_USER_DATA)) 
			{
				_fetchUserData();
			}
			else if (action.equals(_ACTION_REQUEST_FRIENDS)) 
			{
				// Any exception while reading stops parsing, and the share dialog still opens with
				// the values read up to that point.
				String message = "";
				String data = null;
				ArrayList<String> friendsIds = null;
				try 
				{
					if (actionParam.has("message"))
					{
						message = actionParam.getString("message");
					}
					if (actionParam.has("data"))
					{
						data = actionParam.getString("data");
					}
					if (actionParam.has("friends"))
				    {
						JSONArray aJsIds = actionParam.getJSONArray("friends");
						int num = aJsIds.length();
						// An empty friends array leaves friendsIds null, the same as an absent
						// key, so the dialog opens with no preselected recipients.
						if (num > 0)
						{
							friendsIds = new ArrayList<String>();
							for (int i = 0; i < num; i++)
							{
								friendsIds.add(aJsIds.getString(i));
							}
							
						}
				    }
				} 
				catch (Exception e) 
				{
				}
				
				_requestFriends(message, friendsIds, data);
			}  
			else if (action.equals(_ACTION_SUBMIT_SCORE)) 
			{
				// A missing key keeps "" or 0; a JSON error is printed and the score is still
				// submitted with what was read.
				String leaderboardId = "";
				long score = 0;
				try 
				{
					if (actionParam.has("leaderboardId"))
					{
						leaderboardId = actionParam.getString("leaderboardId");
					}
					if (actionParam.has("score"))
					{
						score = actionParam.getLong("score");
					}
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
				
				_submitScore(leaderboardId, score);
			}  
			else if (action.equals(_ACTION_SUBMIT_SCORE_IMMEDIATE)) 
			{
				// Same parsing as submitScore; only the submit call differs, this one reporting
				// back through onScoreSubmitted.
				String leaderboardId = "";
				long score = 0;
				
				
				
				try 
				{
					if (actionParam.has("leaderboardId"))
					{
						leaderboardId = actionParam.getString("leaderboardId");
					}
					if (actionParam.has("score"))
					{
						score = actionParam.getLong("score");
					}
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
				
				_submitScoreImmediate(leaderboardId, score);
			}
			else if (action.equals(_ACTION_SHOW_LEADERBOARD)) 
			{
				// A missing id leaves "", which makes _showLeaderboard open the list of all
				// leaderboards instead.
				String leaderboardId = "";
				try 
				{
					if (actionParam.has("leaderboardId"))
					{
						leaderboardId = actionParam.getString("leaderboardId");
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				
				_showLeaderboard(leaderboardId);
			} 
			else if (action.equals(_ACTION_SHOW_ALL_LEADERBOARDS)) 
			{
				_showAllLeaderboards();
			} 
			else if (action.equals(_ACTION_UNLOCK_ACHIEVEMENT)) 
			{
				// A missing id leaves "", which is still passed to the unlock call when signed in.
				String achievementId = "";
				try 
				{
					if (actionParam.has("achievementId"))
					{
						achievementId = actionParam.getString("achievementId");
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				
				_unlockAchievement(achievementId);
			}
			else if (action.equals(_ACTION_UNLOCK_ACHIEVEMENT_IMMEDIATE)) 
			{
				String achievementId = "";
				try
				{
					if (actionParam.has("achievementId"))
					{
						achievementId = actionParam.getString("achievementId");
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				
				_unlockAchievementImmediate(achievementId);
			}
			else if (action.equals(_ACTION_INCREMENT_ACHIEVEMENT)) 
			{
				// numStep defaults to 0, and both increment methods skip any count below 1, so a
				// missing or zero numStep sends nothing.
				String achievementId = "";
				int numStep = 0;
				try 
				{
					if (actionParam.has("achievementId"))
					{
						achievementId = actionParam.getString("achievementId");
					}
					if (actionParam.has("numStep"))
					{
						numStep = actionParam.getInt("numStep");
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				
				_incrementAchievement(achievementId, numStep);
			} 
			else if (action.equals(_ACTION_INCREMENT_ACHIEVEMENT_IMMEDIATE)) 
			{
				String achievementId = "";
				int numStep = 0;
				try 
				{
					if (actionParam.has("achievementId"))
					{
						achievementId = actionParam.getString("achievementId");
					}
					if (actionParam.has("numStep"))
					{
						numStep = actionParam.getInt("numStep");
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				
				_incrementAchievementImmediate(achievementId, numStep);
			} 
			else if (action.equals(_ACTION_SHOW_ACHIEVEMENTS)) 
			{
				_showAchievements();
			}
		}
	}
    
	/**
	 * Replies at once from the helper's signed-in flag, for example
	 * {"sessionState":"Disconnected"} when not signed in.
	 */
	private void _checkSessionState() 
	{
		MilLog.Debug(_TAG, _TAG + " _checkSessionState");
		
		_sendSuccessToUnity(_ACTION_CHECK_SESSION_STATE, 
				"{\"sessionState\":\"" + (isSignedIn() ? _INT_SESSION_STATE_CONNECTED_SIMPLE : _INT_SESSION_STATE_DISCONNECTED) + "\"}");
		
	}
		
	private void _login()
	{
		MilLog.Debug(_TAG, _TAG + " _login");
		
		// The login reply arrives later through onSignInSucceeded, onSignInFailed or
		// onSignInUserCanceled.
		beginUserInitiatedSignIn();
	}
	
	private void _logout() 
	{
		MilLog.Debug(_TAG, _TAG + " _logout");
		
		signOut();
	}
	
	private void _fetchUserData() 
	{
		MilLog.Debug(_TAG, _TAG + " _fetchUserData getGamesClient(): " + getGamesClient() + ", getPlusClient(): " + getPlusClient());
		
		// A fresh object on each call, so keys from an earlier fetch never carry over.
		_userData = new JSONObject();
		
		_addGameClientData(_userData);
	
		// With a Plus client the reply waits for onPeopleLoaded to add friends; without one the
		// games fields alone are sent now.
		if (getPlusClient() != null)
		{
			_addPlusClientData(_userData);
		}
		else
		{
			MilLog.Debug(_TAG, "fetchUserData userData: " + _userData.toString());
			
			_currentAction = null;
			_sendSuccessToUnity(_ACTION_REQUEST_USER_DATA, _userData.toString());
		}
	}
	
	/**
	 * Adds games fields to userData only when a games client exists; otherwise userData is left as
	 * it was. The debug lines log the same values that are stored further down.
	 */
	private void _addGameClientData(JSONObject userData) 
	{
		MilLog.Debug(_TAG, "_addGameClientData userData: " + userData.toString() + ", getGamesClient(): " + getGamesClient());
		if (getGamesClient() != null)
		{
			MilLog.Debug(_TAG, _TAG + "getAppId: " +  getGamesClient().getAppId());
			MilLog.Debug(_TAG, _TAG + "getCurrentAccountName: " +  getGamesClient().getCurrentAccountName());
			MilLog.Debug(_TAG, _TAG + "getCurrentPlayerId: " +  getGamesClient().getCurrentPlayerId());
			if (getGamesClient().getCurrentPlayer() != null)
			{
				MilLog.Debug(_TAG, _TAG + "getPlayerId: " +  getGamesClient().getCurrentPlayer().getPlayerId());			
				MilLog.Debug(_TAG, _TAG + "getDisplayName: " +  getGamesClient().getCurrentPlayer().getDisplayName());
			}
			if (getGamesClient().getCurrentGame() != null)
			{
				MilLog.Debug(_TAG, _TAG + "getAchievementTotalCount: " +  getGamesClient().getCurrentGame().getAchievementTotalCount());
				MilLog.Debug(_TAG, _TAG + "getApplicationId: " +  getGamesClient().getCurrentGame().getApplicationId());
				MilLog.Debug(_TAG, _TAG + "getDescription: " +  getGamesClient().getCurrentGame().getDescription());
				MilLog.Debug(_TAG, _TAG + "getDeveloperName: " +  getGamesClient().getCurrentGame().getDeveloperName());
				MilLog.Debug(_TAG, _TAG + "getDisplayName: " +  getGamesClient().getCurrentGame().getDisplayName());
				MilLog.Debug(_TAG, _TAG + "getLeaderboardCount: " +  getGamesClient().getCurrentGame().getLeaderboardCount());
				MilLog.Debug(_TAG, _TAG + "getInstancePackageName: " +  getGamesClient().getCurrentGame().getInstancePackageName());			
				MilLog.Debug(_TAG, _TAG + "getPrimaryCategory: " +  getGamesClient().getCurrentGame().getPrimaryCategory());
				MilLog.Debug(_TAG, _TAG + "getSecondaryCategory: " +  getGamesClient().getCurrentGame().getSecondaryCategory());
				
				MilLog.Debug(_TAG, _TAG + "getFeaturedImageUri: " +  getGamesClient().getCurrentGame().getFeaturedImageUri());
				MilLog.Debug(_TAG, _TAG + "getHiResImageUri: " +  getGamesClient().getCurrentGame().getHiResImageUri());
				MilLog.Debug(_TAG, _TAG + "getIconImageUri: " +  getGamesClient().getCurrentGame().getIconImageUri());
			}
			
			try 
			{
				// Player and game keys are added only when the client returns a current player or
				// game; a JSON error skips the remaining puts but keeps the keys already written.
				userData.put("appId", getGamesClient().getAppId());
				userData.put("email", getGamesClient().getCurrentAccountName());
				userData.put("id", getGamesClient().getCurrentPlayerId());
				  
				Player player = getGamesClient().getCurrentPlayer();
				if (player != null)
				{
					userData.put("username", player.getDisplayName());
				}
				Game game = getGamesClient().getCurrentGame();
				if (game != null)
				{
					userData.put("achievementTotalCount", game.getAchievementTotalCount());
					userData.put("description", game.getDescription());
					userData.put("developerName", game.getDeveloperName());
					userData.put("displayName", game.getDisplayName());
					userData.put("leaderboardCount", game.getLeaderboardCount());
					userData.put("instancePackageName", game.getInstancePackageName());			
					userData.put("primaryCategory", game.getPrimaryCategory());
					userData.put("secondaryCategory", game.getSecondaryCategory());
					userData.put("featuredImageUri", game.getFeaturedImageUri());
					userData.put("hiResImageUri", game.getHiResImageUri());
					userData.put("iconImageUri", game.getIconImageUri());
				}
				
			} catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Writes the signed-in person's profile into _userData, the same object _fetchUserData passes
	 * in, then starts the asynchronous load of visible people whose callback sends the reply.
	 */
	private void _addPlusClientData(JSONObject userData) 
	{
		MilLog.Debug(_TAG, "_addPlusClientData userData: " + userData.toString() + ", getPlusClient(): " + getPlusClient());
		Person user = getPlusClient().getCurrentPerson();
		_putPersonInJSONObject(user, _userData);
		try
		{
			// The final "email" is the person's first listed email if any, else the games account
			// name put earlier, else the Plus account name added here.
			if (!_userData.has("email"))
			    _userData.put("email", getPlusClient().getAccountName());
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		// No page token is given and the nextPageToken of the callback is not used, so only one
		// page of people is read.
		getPlusClient().loadVisiblePeople(this, null);
	}

	/**
	 * Finishes the user-data request. On success each person goes into the JSON "friends" array
	 * and into _friends as a minimal id and name Person for later invitations, and the buffer is
	 * closed in finally. _friends is reset first, so any failure leaves it empty.
	 */
	@Override
	public void onPeopleLoaded(ConnectionResult status, PersonBuffer personBuffer, String nextPageToken) 
	{
		MilLog.Debug(_TAG, "onPeopleLoaded");
		
		int friendsCount = 0;
		
		_friends = new ArrayList<Person>();
		
		MilLog.Debug(_TAG, "onPeopleLoaded userData: " + _userData.toString());
		switch (status.getErrorCode()) 
		{
	    	case ConnectionResult.SUCCESS:
	    		MilLog.Debug(_TAG, "onPeopleLoaded ConnectionResult.SUCCESS");
	    		try
	    		{
	    			friendsCount = personBuffer.getCount();				    			
	    			MilLog.Debug(_TAG, "onPeopleLoaded count: " + friendsCount);
	    			
	    			JSONArray userFriendsData = new JSONArray();
	    			
	    			for (int i = 0; i < friendsCount; i++) 
	    			{
	    				Person friend = personBuffer.get(i);
	    				MilLog.Debug(_TAG, "onPeopleLoaded " + i + " : " + friend.getDisplayName());
	    				JSONObject friendData = new JSONObject();
	    				friendData = _putPersonInJSONObject(friend, friendData);
	    				
	    				MilLog.Debug(_TAG, "onPeopleLoaded friendData: " + friendData.toString());
	    				
	    				userFriendsData.put(friendData);
	    				_friends.add(PlusShare.createPerson(friend.getId(), friend.getDisplayName()));
	    			}
	    			// With zero people the "friends" key is left out rather than sent as an empty
	    			// array.
	    			if (friendsCount > 0)
	    			{
	    				_userData.put("friends", userFriendsData);
	    			}
	    			MilLog.Debug(_TAG, "onPeopleLoaded userFriendsData: " + userFriendsData.toString());
	    		} 
	    		catch (JSONException e) 
	    		{
	    			e.printStackTrace();
	    		} 
	    		finally
	    		{
	    			personBuffer.close();
	    		}
	    		break;
	    	case ConnectionResult.SIGN_IN_REQUIRED:
	    		MilLog.Debug(_TAG, "onPeopleLoaded ConnectionResult.SIGN_IN_REQUIRED");
	    		// Starts interactive sign-in, and an error reply for this request is still sent
	    		// below.
	    		beginUserInitiatedSignIn();
	    		break;
	    	default:		    		
	    		MilLog.Debug(_TAG, "Error when listing people: " + status);
	    		break;
	    }
		
		MilLog.Debug(_TAG, "onPeopleLoaded userData: " + _userData.toString());
	    // Success is reported whenever the people load succeeded, even with zero visible people.
	    // Otherwise whatever user data was gathered is merged into the error result.
	    if (status.getErrorCode() == ConnectionResult.SUCCESS)
	    {
	    	_sendSuccessToUnity(_ACTION_REQUEST_USER_DATA, _userData.toString());
	    }
	    else
	    {
	    	// The error reply carries whatever user data was gathered, merged beside errorCode and
	    	// errorMessage.
	    	int errCode = status.getErrorCode();
	    	String errMess = _getConnectionResultErrorMessage(status);
	    	
	    	_sendErrorToUnity(_ACTION_REQUEST_USER_DATA, errCode, errMess, _userData.toString());
	    }
		
	}
	
	/**
	 * Fills json with the person's profile, creating the object when json is null; a null person
	 * returns json unchanged. Keys already present with the same name are overwritten, such as the
	 * games "id" and "username", and is_app_user is always written as false.
	 */
	private JSONObject _putPersonInJSONObject(Person person, JSONObject json) 
	{	
		if (json == null)
		{
			json = new JSONObject();
		}
		
		Person.Name name = null;
		
		if (person != null)
		{
			try 
			{
				name = person.getName();
				
				MilLog.Debug(_TAG, "_putPersonInJSONObject name: " + name + ", nickname: " + person.getNickname());
				
				json.put("birthday", person.getBirthday());
				// Only the first listed email is used; with no emails the key keeps any earlier
				// value.
				if (person.getEmails() != null && person.getEmails().size() > 0)
				{
					json.put("email", person.getEmails().get(0).getValue());
				}
				// With a null name the null itself is put, which org.json treats as removing the
				// key, so first_name, last_name and name are then absent.
				json.put("first_name", (name != null) ? name.getGivenName() : name);
				json.put("gender", person.getGender());
				json.put("id", person.getId());
				json.put("last_name", (name != null) ? name.getFamilyName() : name);
				json.put("locale", person.getLanguage());
				json.put("name", (name != null) ? name.getFormatted() : name);
				json.put("username", person.getDisplayName());
				json.put("location", person.getCurrentLocation());
				// A missing image gives an empty string rather than a missing key.
				json.put("profilePictureUrl", (person.getImage() != null) ? person.getImage().getUrl() : "");
				json.put("is_app_user", false);
					
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
		
		}
		
		return json;
	}
	
	/**
     * Given a connection result, return a description of its error code.
     *
     * @param result the connection result.
     * @return the stringified error code.
     */
    private static String _getConnectionResultErrorMessage(ConnectionResult result) 
    {
        String errorString;
        // Any code not listed below maps to "UNKNOWN ERROR".
        switch (result.getErrorCode()) {
            case ConnectionResult.SUCCESS:
                errorString = "SUCCESS - The connection was successful.";
                break;
            case ConnectionResult.SERVICE_MISSING:
            	errorString = "SERVICE_MISSING - Google Play services is missing on this device.";
                break;
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
            	errorString = "SERVICE_VERSION_UPDATE_REQUIRED - The installed version of Google Play services is out of date.";
                break;
            case ConnectionResult.SERVICE_DISABLED:
            	errorString = "SERVICE_DISABLED - The installed version of Google Play services has been disabled on this device.";
                break;
            case ConnectionResult.SIGN_IN_REQUIRED:
            	errorString = "SIGN_IN_REQUIRED - The client attempted to connect to the service but the user is not signed in.";
                break;
            case ConnectionResult.INVALID_ACCOUNT:
            	errorString = "INVALID_ACCOUNT - The client attempted to connect to the service with an invalid account name specified.";
                break;
            case ConnectionResult.RESOLUTION_REQUIRED:
            	errorString = "RESOLUTION_REQUIRED - Completing the connection requires some form of resolution.";
                break;
            case ConnectionResult.NETWORK_ERROR:
            	errorString = "NETWORK_ERROR - A network error occurred.";
                break;
            case ConnectionResult.INTERNAL_ERROR:
            	errorString = "INTERNAL_ERROR - An internal error occurred.";
                break;
            case ConnectionResult.SERVICE_INVALID:
            	errorString = "SERVICE_INVALID - The version of the Google Play services installed on this device is not authentic.";
                break;
            case ConnectionResult.DEVELOPER_ERROR:
            	errorString = "DEVELOPER_ERROR - The application is misconfigured.";
                break;
            case ConnectionResult.LICENSE_CHECK_FAILED:
            	errorString = "LICENSE_CHECK_FAILED - The application is not licensed to the user.";
                break;
            default:
            	errorString = "UNKNOWN ERROR";
                break;
        }

        return errorString;
    }
	
	/**
	 * Opens the Google+ share dialog with the requested friends preselected; requested ids not
	 * found in _friends are dropped without notice, and data is only logged. The dialog's outcome
	 * reaches onActivityResult under _REQUEST_FRIENDS.
	 */
	private void _requestFriends(String message, ArrayList<String> friendsIds, String data) 
	{
		MilLog.Debug(_TAG, _TAG + " requestFriends message: " + message + ", friendsIds: " + friendsIds + ", data: " + data + ", _friends: " + _friends + ", getIconImageUri(): " + (getGamesClient().getCurrentGame() != null ? getGamesClient().getCurrentGame().getIconImageUri() : null));
		
		ArrayList<Person> recipientList = new ArrayList<Person>();
		// Reset on every call so onActivityResult reports only this invitation's recipients.
		_invitedFriendsId = new ArrayList<String>();
		
		if (friendsIds != null && friendsIds.size() > 0)
		{
			if (_friends != null && _friends.size() > 0)
			{
				// Matching is by exact id, and the inner loop stops at the first match; an id
				// listed twice, for example ["a","a"] with friend a loaded, is added twice.
				for (int i = 0; i < friendsIds.size(); i++)
				{
					for (int j = 0; j < _friends.size(); j++)
					{
						MilLog.Debug(_TAG, _TAG + " requestFriends friendsIds.get(" + i + "): " + friendsIds.get(i) + ", _friends.get(" + j + ").getId(): " + _friends.get(j).getId());
						if (friendsIds.get(i).equals(_friends.get(j).getId()))
						{
							MilLog.Debug(_TAG, _TAG + " requestFriends recipientList.add");
							recipientList.add(_friends.get(j));
							_invitedFriendsId.add(_friends.get(j).getId());
							break;
						}
					}
				}
			}
		}
		
		MilLog.Debug(_TAG, _TAG + " requestFriends recipientList: " + recipientList.toString());
		// Call to action, content address and deep link id are fixed; only the text and recipients
		// change per request.
		PlusShare.Builder builder = new PlusShare.Builder(_activity, getPlusClient());
		
        builder.addCallToAction(
                "ACCEPT", Uri.parse("http://plus.google.com/pages/create"), "com.lanretro.picsquiz.deeplinkid.friendacceptinvitation");
        builder.setContentUrl(Uri.parse("https://plus.google.com/pages/"));
        builder.setContentDeepLinkId("com.lanretro.picsquiz.deeplinkid.invitefriend",
                null, null, null);
        builder.setText(message);
        builder.setType("text/plain");
        builder.setRecipients(recipientList);
        
        MilLog.Debug(_TAG, _TAG + " requestFriends startActivityForResult _REQUEST_FRIENDS");
        
        _activity.startActivityForResult(builder.getIntent(), _REQUEST_FRIENDS);
	}
   
	/**
	 * When not signed in the score is dropped and Unity gets no reply; this variant has no
	 * completion callback.
	 */
	private void _submitScore(String leaderboardId, long score) 
	{
		MilLog.Debug(_TAG, "submitScore isSignedIn(): " + isSignedIn());
		
		if (isSignedIn())
		{
			getGamesClient().submitScore(
			        leaderboardId, score);
		}
		
	}
	
	private void _submitScoreImmediate(String leaderboardId, long score) 
	{
		MilLog.Debug(_TAG, "submitScoreImmediate isSignedIn(): " + isSignedIn());
		
		if (isSignedIn())
		{
			// Passing this makes onScoreSubmitted receive the outcome.
			getGamesClient().submitScoreImmediate(this, leaderboardId, score);
		}
		
	}
	
	/**
	 * Only logs the outcome, switching on the result's own status code rather than the statusCode
	 * argument; nothing is sent to Unity.
	 */
	@Override
	public void onScoreSubmitted(int statusCode, SubmitScoreResult result) 
	{
		MilLog.Debug(_TAG, "onScoreSubmitted statusCode: " + statusCode + ", result: " + result.getStatusCode());
		
		switch (result.getStatusCode())
		{
		    case GamesClient.STATUS_OK:
		        MilLog.Debug(_TAG, "STATUS_OK - the score was successfully submitted to the server.");
		        break;
		    case GamesClient.STATUS_INTERNAL_ERROR:
		        MilLog.Debug(_TAG, "STATUS_INTERNAL_ERROR - an unexpected error occurred in the service.");
		        break;
		    case GamesClient.STATUS_CLIENT_RECONNECT_REQUIRED:
		        MilLog.Debug(_TAG, "STATUS_CLIENT_RECONNECT_REQUIRED - the GamesClient needs to reconnect to the service before attempting to submit the score.");
		        break;
		    case GamesClient.STATUS_NETWORK_ERROR_OPERATION_DEFERRED:
		    	MilLog.Debug(_TAG, "STATUS_NETWORK_ERROR_OPERATION_DEFERRED - the device is offline or was otherwise unable to post the score to the server. The score was stored locally and will be posted to the server the next time the device is online and is able to perform a sync (no further action is required from the client).");
		        break;
		    case GamesClient.STATUS_LICENSE_CHECK_FAILED:
		        MilLog.Debug(_TAG, "STATUS_LICENSE_CHECK_FAILED - the game is not licensed to the user.");
		        break;
		    default: 
		    	MilLog.Debug(_TAG, "UNKNWON ERROR");
		}
	}
		
	
	/**
	 * A non-empty id opens that leaderboard, while null or "" opens the list of all; nothing opens
	 * when signed out.
	 */
	private void _showLeaderboard(String leaderboardId) 
	{
		MilLog.Debug(_TAG, "showLeaderboard _isConnected(): " + isSignedIn());
		
		if (isSignedIn())
		{
			if (leaderboardId != null && !leaderboardId.equals(""))
			{
				_activity.startActivityForResult(getGamesClient().getLeaderboardIntent(leaderboardId),
		                _REQUEST_LEADERBOARD);
			}
			else
			{
				_showAllLeaderboards();
			}
		}
	}

	private void _showAllLeaderboards() 
	{
		MilLog.Debug(_TAG, "showAllLeaderboards isSignedIn(): " + isSignedIn());
		
		if (isSignedIn())
		{
			_activity.startActivityForResult(getGamesClient().getAllLeaderboardsIntent(),
		                _REQUEST_LEADERBOARD);
		}
	}
	
	// ACHIEVEMENTS METHODS
	
	private void _unlockAchievement(String achievementId) 
	{
		// Unlock and increment requests are dropped without a reply when not signed in.
		if (isSignedIn())
		{
			getGamesClient().unlockAchievement(achievementId);
		}
    }
	
	private void _unlockAchievementImmediate(String achievementId) 
	{
		if (isSignedIn())
		{
			// Passing this makes onAchievementUpdated receive the outcome.
			getGamesClient().unlockAchievementImmediate(this, achievementId);
		}
    }
    
    private void _incrementAchievement(String achievementId, int numStep) 
    {
    	// For example numStep 0 or -2 sends no increment.
    	if (isSignedIn() && numStep > 0)
		{
			getGamesClient().incrementAchievement(achievementId, numStep);
		}
    }
    
    private void _incrementAchievementImmediate(String achievementId, int numStep)
    {
    	if (isSignedIn() && numStep > 0)
		{
			getGamesClient().incrementAchievementImmediate(this, achievementId, numStep);
		}
    }

	/**
	 * Only logs the status; Unity gets no achievement reply.
	 */
	@Override
	public void onAchievementUpdated(int statusCode, String achievementId) 
	{
		MilLog.Debug(_TAG, "onAchievementUpdated statusCode: " + statusCode + ", achievementId: " + achievementId);
		
		switch (statusCode)
		{
		    case GamesClient.STATUS_OK:
		        MilLog.Debug(_TAG, "STATUS_OK - the achievement was successfully updated to the server.");
		        break;
		    case GamesClient.STATUS_INTERNAL_ERROR:
		        MilLog.Debug(_TAG, "STATUS_INTERNAL_ERROR - an unexpected error occurred in the service.");
		        break;
		    case GamesClient.STATUS_CLIENT_RECONNECT_REQUIRED:
		        MilLog.Debug(_TAG, "STATUS_CLIENT_RECONNECT_REQUIRED - the GamesClient needs to reconnect to the service before attempting to post the achievement.");
		        break;
		    case GamesClient.STATUS_NETWORK_ERROR_NO_DATA:
		        MilLog.Debug(_TAG, "STATUS_NETWORK_ERROR_NO_DATA - if the device was unable to retrieve any data from the network and has no data cached locally.");
		        break;
		    case GamesClient.STATUS_NETWORK_ERROR_OPERATION_DEFERRED:
		    	MilLog.Debug(_TAG, "STATUS_NETWORK_ERROR_OPERATION_DEFERRED - if the device is offline or was otherwise unable to post the achievement update to the server. The achievement update was stored locally and will be posted to the server the next time the device is online and is able to perform a sync (no further action is required from the client).");
		        break;
		    case GamesClient.STATUS_LICENSE_CHECK_FAILED:
		        MilLog.Debug(_TAG, "STATUS_LICENSE_CHECK_FAILED - the game is not licensed to the user.");
		        break;
		    case GamesClient.STATUS_ACHIEVEMENT_UNLOCK_FAILURE:
		        MilLog.Debug(_TAG, "STATUS_LICENSE_CHECK_FAILED - if the call to unlock achievement failed.");
		        break;
		    case GamesClient.STATUS_ACHIEVEMENT_UNKNOWN:
		        MilLog.Debug(_TAG, "STATUS_ACHIEVEMENT_UNKNOWN - if the achievement failed to update because could not find the achievement to update.");
		        break;
		    case GamesClient.STATUS_ACHIEVEMENT_NOT_INCREMENTAL:
		        MilLog.Debug(_TAG, "STATUS_ACHIEVEMENT_NOT_INCREMENTAL - if achievement failed to increment since it is not an incremental achievement.");
		        break;
		    case GamesClient.STATUS_ACHIEVEMENT_UNLOCKED:
		        MilLog.Debug(_TAG, "STATUS_ACHIEVEMENT_UNLOCKED - if the state of the achievement is STATE_UNLOCKED after an increment operation. Continuing to increment an already unlocked achievement will always return this status.");
		        break;
		    default: 
		    	MilLog.Debug(_TAG, "UNKNWON ERROR");
		}
	}
	
	/**
	 * Nothing opens when signed out.
	 */
	private void _showAchievements() 
	{
		if (isSignedIn())
		{
			_activity.startActivityForResult(getGamesClient().getAchievementsIntent(),
	                _REQUEST_ACHIEVEMENT);
		}
    }

	
	/**
	 * Builds the message by string concatenation, so jsonResult must already be valid JSON and
	 * action goes in as is. For action "login" and {"sessionState":"ConnectedSimplePermissions"}
	 * it gives
	 * {"type":"onGooglePlusActionResult","param":{"success":true,"action":"login","result":{"sessionState":"ConnectedSimplePermissions"}}};
	 * a null jsonResult leaves out "result".
	 */
	private void _sendSuccessToUnity(String action, String jsonResult) 
	{
		String toSend = "{\"type\":\"onGooglePlusActionResult\",\"param\":{\"success\":true,"
	              + "\"action\":\"" + action + "\"";
		
		if (jsonResult != null)
		{
			toSend += ",\"result\":" + jsonResult;
		}
		
		toSend += "}}";
		
		MilLog.Debug(_TAG, _TAG + " _sendSuccessToUnity: " + toSend);
		
		// Needs _activity, which setActivity provides.
		_activity.unitySendMessage(toSend);
	}
	
	/**
	 * The result object holds errorCode, then the escaped errorMessage, then the top-level fields
	 * of jsonResult spliced in. For code 4, message M and {"sessionState":"Disconnected"} the
	 * result is {"errorCode":4,"errorMessage":"M","sessionState":"Disconnected"}.
	 */
	private void _sendErrorToUnity(String action, int errorCode, String errorMessage, String jsonResult) 
	{
		String toSend = "{\"type\":\"onGooglePlusActionResult\",\"param\":{\"success\":false,"
	              + "\"action\":\"" + action + "\"";	
		
		toSend += ",\"result\":{\"errorCode\":" + errorCode;
		
    	if (errorMessage != null)
		{
    		// Only double quotes are escaped; any other character goes in unchanged.
    		toSend += ",\"errorMessage\":\"" + errorMessage.replace("\"", "\\\"") + "\"";
		}
    	
    	if (jsonResult != null)
    	{
    		// Strip the outer braces so the fields merge into the result object
    		if (jsonResult.startsWith("{"))
    		    jsonResult = jsonResult.substring(1);
    		
    		// Together with the step above, one leading and one trailing brace are removed,
    		// turning an object into its field list.
    		String s = jsonResult.endsWith("}") ? jsonResult.substring(0, jsonResult.length() - 1) : jsonResult;
    		
    		toSend += "," + s;		
    	}
    	
    	// Closes result, param and the outer message.
    	toSend += "}}}";
    	
    	MilLog.Debug(_TAG, _TAG + " _sendErrorToUnity: " + toSend);
    	
    	_activity.unitySendMessage(toSend);
	}

	/**
	 * Sends a login error with the service error code and the reason text only when the helper has
	 * a recorded error; otherwise no reply is sent.
	 */
	@Override
	public void onSignInFailed() 
	{
		MilLog.Debug(_TAG, _TAG + " onSignInFailed hasSignInError(): " + hasSignInError());
		
		if (hasSignInError())
		{
			GooglePlayServicesHelper.SignInFailureReason signInError = getSignInError();
			MilLog.Debug(_TAG, _TAG + " onSignInFailed getServiceErrorCode(): " + signInError.getServiceErrorCode() + ", getActivityResultCode: " + signInError.getActivityResultCode());
			
			int errCode = signInError.getServiceErrorCode();
			String errMess = signInError.toString();
			
			String jsonRes = "{\"sessionState\":\"" + _INT_SESSION_STATE_DISCONNECTED + "\"}";
			
			_sendErrorToUnity(_ACTION_LOGIN, errCode, errMess, jsonRes);
		}
		
		
	}

	@Override
	public void onSignInUserCanceled() 
	{
		MilLog.Debug(_TAG, _TAG + " onSignInUserCanceled");
		
		// Cancellation is reported with code 0, the value of Activity.RESULT_CANCELED.
		int errCode = 0;
		String errMess = "RESULT_CANCELED - Standard activity result: operation canceled.";
		String jsonRes = "{\"sessionState\":\"" + _INT_SESSION_STATE_DISCONNECTED + "\"}";
		
		_sendErrorToUnity(_ACTION_LOGIN, errCode, errMess, jsonRes);
	}

	@Override
	public void onSignInSucceeded() 
	{
		MilLog.Debug(_TAG, _TAG + " onSignInSucceeded");
		
		// Login success always reports the ConnectedSimplePermissions state.
		String jsonRes = "{\"sessionState\":\"" + _INT_SESSION_STATE_CONNECTED_SIMPLE + "\"}";
		
		_sendSuccessToUnity(_ACTION_LOGIN, jsonRes);
		
	}
	
	// IActivityAware implementation
	
	@Override
	public void setActivity(MilUnityActivity activity) 
	{
		MilLog.Debug(_TAG, _TAG + " setActivity");
		
		// Must come before onActivityCreate, which builds the helper with this activity and reads
		// its launch intent.
		_activity = activity;		
	}
	
	@Override
	public void onActivityCreate(Bundle savedInstanceState) 
	{
		// The app id gates everything: without it no helper is set up, lifecycle and result calls
		// are not forwarded, and initAction answers every action with the metadata error.
		_googlePlayServicesAppId = AppInfos.getMetaDataValueString("com.google.android.gms.games.APP_ID");
		
		MilLog.Debug(_TAG, _TAG + " onActivityCreate googlePlayServicesAppId: " + _googlePlayServicesAppId);
		
		if (_googlePlayServicesAppId != null)
		{
			// The new helper replaces the one in the field, with the debug settings and requested
			// clients applied before setup.
			mHelper = new GooglePlayServicesHelper(_activity);
            
			if (mDebugLog)
	            mHelper.enableDebugLog(mDebugLog, mDebugTag);
	        mHelper.setup(this, mRequestedClients, mAdditionalScopes);
			
			// The deep link id of the launching intent is only logged.
			String deepLinkId = PlusShare.getDeepLinkId(_activity.getIntent());
			
			MilLog.Debug(_TAG, _TAG + " onActivityCreate deepLinkId: " + deepLinkId);
		}
		
		
	}
	
    /**
     * Empty: no state is saved, and save, resume and pause are not passed to the helper.
     */
    @Override
    public void onActivitySaveInstanceState(Bundle outState) 
    {
    }
	
	@Override
	public void onActivityResume() 
	{
		
	}
	
	@Override
	public void onActivityPause() 
	{
		
	}
	
	@Override
	public void onActivityStart() 
	{
		MilLog.Debug(_TAG, _TAG + " onActivityStart");
		// Forwarded only when onActivityCreate set up a helper.
		if (_googlePlayServicesAppId != null)
		{
			mHelper.onStart(_activity);
		}
	}
	
	@Override
	public void onActivityStop() 
	{
		MilLog.Debug(_TAG, _TAG + " onActivityStop");
		if (_googlePlayServicesAppId != null)
		{
			mHelper.onStop();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		MilLog.Debug(_TAG, _TAG + " onActivityResult requestCode: " + requestCode + ", resultCode: " + resultCode + ", data: " + data);
		if (_googlePlayServicesAppId != null)
		{			
			// The helper sees every result first, including sign-in resolutions; friend
			// invitations are then handled here.
			mHelper.onActivityResult(requestCode, resultCode, data);
			
			if (requestCode == _REQUEST_FRIENDS)
			{
				MilLog.Debug(_TAG, _TAG + " onActivityResult requestCode == _REQUEST_FRIENDS");
				if (resultCode == Activity.RESULT_OK)
				{
					// The invited ids as a JSON string array. For example, ids a and b give
					// {"friends":["a","b"]}, and no id gives {"friends":[]}.
					_sendSuccessToUnity(_ACTION_REQUEST_FRIENDS, "{\"friends\":" + new JSONArray(_invitedFriendsId) + "}");
				}
				else
				{					
					// The raw result code becomes the error code, so a cancel gives code 0 with
					// the RESULT_CANCELED text.
					int errCode = resultCode;
					String errMess = _getErrorMessageFromActivityResultCode(resultCode);
					
					_sendErrorToUnity(_ACTION_REQUEST_FRIENDS, errCode, errMess, null);
				}
			}
		}
	}
	
	/**
	 * Maps the three standard codes to text; any other value, for example 5, gives "ERROR UNKNOWN
	 * - resultCode: 5".
	 */
	private String _getErrorMessageFromActivityResultCode(int resultCode) 
	{
		return resultCode == Activity.RESULT_OK ? "RESULT_OK - Standard activity result: operation succeeded." : (
				resultCode == Activity.RESULT_CANCELED ? "RESULT_CANCELED - Standard activity result: operation canceled." : (
				resultCode == Activity.RESULT_FIRST_USER ? "RESULT_FIRST_USER - Start of user-defined activity results." : "ERROR UNKNOWN - resultCode: " + resultCode));		
	}
	
	@Override
	public void onActivityDestroy() 
	{
		MilLog.Debug(_TAG, _TAG + " onActivityDestroy");
		
		// Until setActivity is called again, replies to Unity and started screens have no activity
		// to use.
		_activity = null;
	}
    
	/**
	 * Pairs an id with a display name; both fields are set only by the constructor.
	 */
	private class Friend
	{
		String id;
		String displayName;
		
		Friend(String id, String displayName)
		{
			this.id = id;
			this.displayName = displayName;
		}
	}

}
