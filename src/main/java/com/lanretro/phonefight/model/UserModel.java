/*
 * Connects a Unity game to the Facebook Android SDK. One shared UserModel follows the activity
 * lifecycle and handles login, logout, publish-permission requests, fetching user and friend data,
 * Open Graph action posts and news feed posts. Every outcome goes through _sendToUnity, which
 * wraps it in a {"type","param":{"success","result"}} JSON envelope and passes it to
 * MilUnityActivity.currentActivity. setActivity must run before onActivityCreate, because the
 * login button and the UiLifecycleHelper are built on that activity. Session state changes reach
 * Unity only between onActivityResume and onActivityPause.
 */
package com.lanretro.phonefight.model;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.RequestBatch;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.com.lanretro.phonefight.FbOgBuy;
import com.facebook.com.lanretro.phonefight.FbOgItem;
import com.facebook.com.lanretro.phonefight.FbOgMobi;
import com.facebook.com.lanretro.phonefight.FbOgWin;
import com.facebook.com.lanretro.phonefight.FbOgWinAgainst;
import com.facebook.com.lanretro.phonefight.PostResponse;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.model.OpenGraphAction;
import com.facebook.widget.LoginButton;
import com.facebook.widget.WebDialog;
import com.lanretro.fw.controller.MilUnityActivity;
import com.lanretro.fw.utils.MilLog;
import com.lanretro.phonefight.PhoneFightActivity;

import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserModel {
	
	/**
	 * Request code sent with the new-publish-permissions request; that activity result comes back
	 * through onActivityResult into the UiLifecycleHelper.
	 */
	private static final int REAUTH_ACTIVITY_CODE = 100; 

	/**
	 * These strings become the "type" field of each message built by _sendToUnity, so Unity has to
	 * match them exactly.
	 */
	private static final String 
		kOnFbSessionChecked			= "onFbSessionChecked",
		kOnFbUserData				= "onFbUserData",
		kOnFbPublishAction			= "onFbPublishAction",
		kOnFbPublishNewsFeed		= "onFbPublishNewsFeed",
		kOnFbFriendPublishNewsFeed	= "onFbFriendPublishNewsFeed",
		kOnFbRequestToFriends		= "onFbRequestToFriends",
		kOnDeviceInfoResult			= "onDeviceInfoResult";
	
	private static UserModel instance;
	
	private static final String _TAG = UserModel.class.getSimpleName();

	/**
	 * The object is created on the first call and reused afterwards, so every caller shares the
	 * same activity, helper and permission state.
	 */
	public static UserModel getInstance() {
		if (instance == null) {
			instance = new UserModel();
		}
		return instance;
	}

    /**
     * @param list Collection of string to join
     * @param sep Separator
     * @return String with 'list' strings separated with 'sep'
     */
    public static String join(List<String> list, String sep) {
        // Example: ["a","b","c"] with "," gives "a,b,c"; an empty list gives "". The list is used
        // to build the FQL column list of the permission check.
        StringBuilder out = new StringBuilder();
        boolean first = true;
        // The separator goes before every item except the first, so the result has no leading or
        // trailing separator.
        for (String item : list) {
            if (first) first = false;
            else
                out.append(sep);
            out.append(item);
        }

        return out.toString();
    }
    
    // ==== FACEBOOK Helper
    private LoginButton _btnFbHelper;
    /**
     * Login errors from the helper button are routed to _onbtnFbHelperError.
     */
    private LoginButton.OnErrorListener _btnFbHelperErrorListener = new LoginButton.OnErrorListener() {
		@Override
		public void onError(FacebookException error) {
			_onbtnFbHelperError(error);
		}
    };
    // ==== FACEBOOK Authentication
    private UiLifecycleHelper _uiHelper;
    private PhoneFightActivity _phoneFightActivity;
    /**
     * Passed to the UiLifecycleHelper; each session state change goes to _onSessionStateChange.
     */
    private Session.StatusCallback _callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            _onSessionStateChange(session, state, exception);
        }
    };
    // ==== FACEBOOK Publish Permissions
    private boolean _isResumed = false;
    /**
     * Permissions from the latest fbLoginPublishWithExtPerms call. Stays null until the first
     * call; when set, a token update reports whether the session now holds all of them.
     */
    private List<String> _aExtPerms = null;
    
	// ==== Constructor
    private UserModel() {
    	
	}
    
    // ==== ACTIVITY Callback Ref
    public void setActivity(PhoneFightActivity activity) {
    	// Used to post work to the UI thread and to show dialogs. Methods that call runOnUiThread
    	// on it need it to be non-null.
    	_phoneFightActivity = activity;
    }
    
    // ==== ACTIVITY Lifecycle ====
	// ############################
	
	// ---- Creation ----
	public void onActivityCreate(Bundle savedInstanceState) {
		// Initialize FB Helper button
		_btnFbHelper = new LoginButton(_phoneFightActivity);
		// The button is never shown; fbLogin triggers its click listener to reuse its login flow.
		_btnFbHelper.setOnErrorListener(_btnFbHelperErrorListener);
		// Initialize FB Authentication
		_uiHelper = new UiLifecycleHelper(_phoneFightActivity, _callback);
		// Needs _phoneFightActivity, so setActivity must come first.
		_uiHelper.onCreate(savedInstanceState);
	}
	
	// ---- Resume ----
	public void onActivityResume() {
		_uiHelper.onResume();
		// _onSessionStateChange reports to Unity only while this flag is true.
		_isResumed = true;
	}
	
	// ---- Pause ----
	public void onActivityPause() {
		_uiHelper.onPause();
		_isResumed = false;
	}
	
	// ---- Result ----
	public void onActivityResult(PhoneFightActivity theActivity, int requestCode, int resultCode, Intent data) {
		// Lets the SDK finish login or permission flows whose results come back to this activity.
		_uiHelper.onActivityResult(requestCode, resultCode, data);
	}
	
	// ---- Destroy ----
	public void onActivityDestroy() {
		_uiHelper.onDestroy();
		// After this, _onPostActionResponse drops replies instead of reporting them.
		_phoneFightActivity = null;
	}
	
	// ---- SaveInstanceState ----
	public void onActivitySaveInstanteState(Bundle outState) {
		_uiHelper.onSaveInstanceState(outState);
	}
	
	// ==== FB Check of session ====
	// #############################
	
	public void checkFbSession() {
		// Always reported as a success; sessionIsValid is true only if an active session exists
		// and is open.
		_checkFbSession(true);
	}

	private void _checkFbSession(boolean isSuccessCall) {
		Session session = Session.getActiveSession();
		_checkFbSession(isSuccessCall,
				(session != null && session.isOpened()));
	}
	
	private void _checkFbSession(boolean isSuccessCall, boolean isSessionOpened) {
		JSONObject res = null;
		try {
			// Built from a boolean literal, for example {"sessionIsValid":false}, so the parse
			// succeeds.
			res = new JSONObject("{\"sessionIsValid\":" + isSessionOpened + "}");
		}
		catch (JSONException e) {
		}
		_sendToUnity(kOnFbSessionChecked, isSuccessCall, res);
	}
	
	// ==== FB Get user data ====
	// ##########################
	
	public void fbGetUserData() {
		final Session session = Session.getActiveSession();
		
		// Shared by both request callbacks and the batch callback: friends go under "friends",
		// profile fields at the top level. With no open session nothing is requested and nothing
		// is sent to Unity.
		final JSONObject fbUserData = new JSONObject();
		
		if (session != null && session.isOpened()) {
			// Make face book query to have friend ID, name and is_app_user
             String fqlQuery = "SELECT uid, name, is_app_user FROM user WHERE uid IN (SELECT uid2 FROM friend WHERE uid1 = me() LIMIT 1000)";
             Bundle params = new Bundle();
             params.putString("q", fqlQuery);
             
             // An FQL query sent to the "/fql" endpoint, with the query text in the "q" parameter.
             Request friendsRequest = new Request(session, "/fql", params, HttpMethod.GET,
                     new Request.Callback() {
                         public void onCompleted(Response response) {
                             FacebookRequestError error = response.getError();
                             if (error != null) {
                                 MilLog.Error(_TAG, error.toString());
                 				 _handleUserDataError(error);
                             } else if (session == Session.getActiveSession()) {
                            	 // Reached only if the session that started the request is still
                            	 // the active one, so replies from a replaced session are dropped.
                            	 JSONObject jsFriends = response.getGraphObject().getInnerJSONObject();
                            	 MilLog.Debug(_TAG, jsFriends.toString());
                            	 
                            	 // The friends array comes back under "data" and is stored as
                            	 // "friends".
                            	 _pushInto(fbUserData, jsFriends, "data", "friends");
                             }
                         }
                     });
             
             Request meRequest = Request.newMeRequest(session, 
          		   new Request.GraphUserCallback() {
     				// callback after user data requests
     				@Override
     				public void onCompleted(GraphUser user,  Response response) {
     					 FacebookRequestError error = response.getError();
                         if (error != null) {
                             MilLog.Error(_TAG, error.toString());
             				 _handleUserDataError(error);
                         } else if (session == Session.getActiveSession()) {
                        	 JSONObject jsMe = user.getInnerJSONObject();
                        	 MilLog.Debug(_TAG, jsMe.toString());
                        	 
                        	 // Each field is copied only if present; a missing key makes _pushInto
                        	 // skip it silently.
                        	 _pushInto(fbUserData, jsMe, "birthday");
                        	 _pushInto(fbUserData, jsMe, "email"); 
                        	 _pushInto(fbUserData, jsMe, "first_name");
                        	 _pushInto(fbUserData, jsMe, "gender");
                        	 _pushInto(fbUserData, jsMe, "id");
                        	 _pushInto(fbUserData, jsMe, "last_name");
                        	 _pushInto(fbUserData, jsMe, "locale");
                        	 _pushInto(fbUserData, jsMe, "name");
                        	 _pushInto(fbUserData, jsMe, "username");
                        	 _pushInto(fbUserData, jsMe, "location");
                         }
     				}
     			});

             RequestBatch requestBatch = new RequestBatch(friendsRequest, meRequest);
             requestBatch.addCallback(new RequestBatch.Callback() {
     			public void onBatchCompleted(RequestBatch batch) {
                     // Runs after both requests. Success means "friends" was filled, so a failed
                     // friends request reports failure even when the profile arrived. After a
                     // request error, Unity receives both the error message and this summary.
                     _sendToUnity(kOnFbUserData, fbUserData.has("friends"), fbUserData);
     			}
     		});
             
             final RequestBatch fBatch = requestBatch;
             
             // The batch is started from the UI thread.
             _phoneFightActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					fBatch.executeAsync();
				}
			});
		}
	}

	private void _handleUserDataError(FacebookRequestError error) {
		_sendErrorToUnity(kOnFbUserData, error);
	}
	
	/**
	 * inJs.get throws when inKey is absent; the exception is swallowed, so outJs is left
	 * unchanged.
	 */
	private void _pushInto(JSONObject outJs, JSONObject inJs, String inKey, String outKey) {
		try {
			outJs.put(outKey, inJs.get(inKey));
		} catch (JSONException e) {
		}
	}
	
	private void _pushInto(JSONObject outJs, JSONObject inJs, String key) {
		_pushInto(outJs, inJs, key, key);
	}
	
	// ==== FACEBOOK implement ====
	// ############################

	// ---- Login ----
	public void fbLogin() {
		// Runs the hidden login button's click handling as if the user had tapped it.
		_btnFbHelper.getLoginClickListener().onClick(_btnFbHelper);
	}
	
	public void fbLoginPublishWithExtPerms(List<String> aExtPerms) {
		// Stored even without an open session, so a later token update can compare against it.
		_aExtPerms = aExtPerms;
	
		final Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			final PhoneFightActivity pfa = _phoneFightActivity;
			_phoneFightActivity.runOnUiThread(new Runnable() {
				// This function is executed in UI thread
				@Override
				public void run() {
					Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(
							pfa, aExtPerms)
							.setDefaultAudience(SessionDefaultAudience.FRIENDS)
							.setRequestCode(REAUTH_ACTIVITY_CODE);
					// The outcome is reported later from _onSessionStateChange, when the session
					// token is updated.
					session.requestNewPublishPermissions(newPermissionsRequest);
				}
			});
		} else {
			// With no open session, Unity is told at once that publishing is disabled.
			_sendPublishEnabledToUnity(false);
		}
	}
	
	private void _onPublishPermCheckedGoodError(String type, boolean success, Object result) {
		_sendPublishEnabledToUnity(false);
	}

	private void _onPublishPermCheckedBadError(JSONObject params) {
		_sendPublishEnabledToUnity(true);
	}
	
	private void _sendPublishEnabledToUnity(boolean enabled) {
		JSONObject res = null;
		try {
			// sessionIsValid is always true here; the publish state goes out as a
			// kOnFbSessionChecked message.
			res = new JSONObject("{\"sessionIsValid\":true,\"publishEnabled\":" + enabled + "}");
		}
		catch (JSONException e) {
		}
		_sendToUnity(kOnFbSessionChecked, true, res);
	}

	// ---- Logout ----
	public void fbLogout() {
		Session session = Session.getActiveSession();

		if (session != null && session.isOpened()) {
			// Only an open session is closed. If the activity is resumed, the resulting closed
			// state reaches Unity as sessionIsValid false.
			session.closeAndClearTokenInformation();
		}
	}

	/**
	 * Open Graph action posting. A "mobi" key always posts a win-against action, whatever the
	 * action is. An "item" key posts a win or buy action. Any other combination sends no request
	 * and reports "Unknown FBOG Action".
	 */
	public void fbPublishAction(final String action, final String objectUrl, final String objectKey, String friendId) {

		AsyncTask<Void, Void, Response> task = new AsyncTask<Void, Void, Response>() {

			@Override
			protected Response doInBackground(Void... params) {
				OpenGraphAction ogAction = null;

				if (objectKey.equals("mobi")) {
					// create open graph object
					// which is the first step in publishing action.
					FbOgMobi ogMobi = GraphObject.Factory.create(FbOgMobi.class);
					ogMobi.setUrl(objectUrl);

					// Once we have the object we can publish the action
					FbOgWinAgainst ogWinAgainst = GraphObject.Factory.create(FbOgWinAgainst.class);
					ogWinAgainst.setMobi(ogMobi);
					ogAction = ogWinAgainst;

				} else if (objectKey.equals("item")) {
					
					// first create an object
					FbOgItem ogItem = GraphObject.Factory.create(FbOgItem.class);
					ogItem.setUrl(objectUrl);

					// Once we have the object we can publish the action
					if (action.equals("win")) {
						FbOgWin ogWin = GraphObject.Factory.create(FbOgWin.class);
						ogWin.setItem(ogItem);
						ogAction = ogWin;
					}
					else if (action.equals("buy")) {
						FbOgBuy ogBuy = GraphObject.Factory.create(FbOgBuy.class);
						ogBuy.setItem(ogItem);
						ogAction = ogBuy;
					}
				}

				Response response = null;
				if (ogAction != null) {
					// The graph path is built from the action, for example "buy" gives
					// "me/mobimaster:buy". executeAndWait blocks, which is why this runs in
					// doInBackground.
					Request request = new Request(Session.getActiveSession(), "me/mobimaster:" + action, null, HttpMethod.POST);
					request.setGraphObject(ogAction);
					response = request.executeAndWait();
				}
				
				return response;
			}

			@Override
			protected void onPostExecute(Response response) {
				// Runs on the main thread once the background work returns, including a null
				// response.
				_onPostActionResponse(response);
			}
			
		};

	    task.execute();
	}

	private void _onPostActionResponse(Response response) {
		// Replies that arrive after onActivityDestroy are dropped.
		if (_phoneFightActivity != null) {
			final Response fResp = response;
			_phoneFightActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if (fResp == null) {
						_sendToUnity(kOnFbPublishAction, false, new Error("Unknown FBOG Action"));
					}
					else {
						PostResponse postResponse = fResp.getGraphObjectAs(PostResponse.class);
						// Success requires the reply to carry an id; otherwise the response's
						// error, which may be null, is sent.
						if (postResponse != null && postResponse.getId() != null) {
							_sendToUnity(kOnFbPublishAction, true, new JSONObject());
						}
						else {
							_sendToUnity(kOnFbPublishAction, false, fResp.getError());
						}
					}
				}
			});

		}
	}

	/**
	 * Asks the permissions table whether every permission in extPerms is granted. If so, and
	 * handlerIfYes and paramsIfYes are given, it calls handlerIfYes(paramsIfYes). Otherwise it
	 * calls handler(type, err), passing null for err when all are granted. Both handlers are found
	 * by reflection, so they must be public methods of UserModel.
	 */
	private void _checkIfBadAuthErrorWithExtPerms(final List<String> extPerms, final String type, final FacebookRequestError err, final Method handler, final Method handlerIfYes, final Bundle paramsIfYes) {
		String sPerms = join(extPerms, ",");
		
		// Example: ["publish_actions"] gives "SELECT publish_actions FROM permissions WHERE uid =
		// me()".
		String fqlQuery = "SELECT " + sPerms + " FROM permissions WHERE uid = me()";
        Bundle params = new Bundle();
        params.putString("q", fqlQuery);
        
		final UserModel self = UserModel.this;
        
		Request req = new Request(Session.getActiveSession(), "/fql", params, HttpMethod.GET, new Request.Callback() {
			public void onCompleted(Response response) {
                 FacebookRequestError error = response.getError();
                 boolean isBadAuth = true;
                 if (error != null) {
                     isBadAuth = false;
                 } else {
                	 try {
                    	 // Only the first row is read; an empty or missing data array throws and
                    	 // is handled below as not granted.
                    	 JSONObject jsData = response.getGraphObject().getInnerJSONObject().getJSONArray("data").getJSONObject(0);
                    	 for (String perm: extPerms) {
                    		 if (jsData.has(perm)) { // Check if a extra permission exists
                    			 int value = jsData.getInt(perm);
                    			 
                    			 // One missing or non-1 permission is enough to clear the flag, so
                    			 // the loop stops there.
                    			 if (value != 1) { // A granted permission has the value 1
                    				isBadAuth = false;
                    				break;
                    			 }
                    		 } else {
                    			 isBadAuth = false;
                    			 break;
                    		 }
                    	 }
                     } catch (Exception e) {
                    	 // Any parse failure counts as not granted.
                    	 isBadAuth = false;
                     }
                 } 
                 
                 try {
                	 if (isBadAuth && handlerIfYes != null && paramsIfYes != null) {
                		 handlerIfYes.invoke(self, paramsIfYes);
                	 }
                	 else {
                		 // Exceptions from the reflective call are swallowed, so a failure here
                		 // sends nothing to Unity.
                		 handler.invoke(self, type, (isBadAuth ? null : err));
                	 }
                 } catch (Exception e) {
                 }
			}
		 });
		
		Request.executeBatchAsync(req);
	}
	
	// -- NEWS FEED -- //
	public void fbPublishNewsFeed(String name, String caption, String description, 
			String link, String picture, String message, final String friendId, final boolean isDialogMode,
			final List<String> extPerms) {
		
		// Only non-null arguments are added. A non-null friendId adds "to", which also selects the
		// friend message type throughout.
		Bundle params = new Bundle();

		if(name != null)
		    params.putString("name", name);
		if(caption != null)
		    params.putString("caption", caption);
		if(description != null)
		    params.putString("description", description);
		if(link != null)
		    params.putString("link", link);
		if(picture != null)
		    params.putString("picture", picture);
		if (friendId != null)
			params.putString("to", friendId);
		if (message != null)
			params.putString("message", message);

		final Session session = Session.getActiveSession();
		
		final Bundle fParams = params;

		// Both branches run on the UI thread; the direct post runs on its own RequestAsyncTask.
		_phoneFightActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Direct mode posts to me/feed with no dialog.
				if (!isDialogMode) {
					Request.Callback callback = new Request.Callback() {
				         public void onCompleted(Response response) {
								FacebookRequestError error = response.getError();
								// Only error code 200 leads to the permission check. Errors with
								// any other code are sent to Unity as they are.
								if (error != null && _compareErrorCodeTo(error, 200)) {
									// Error code 200 triggers the permission check. With no
									// handlerIfYes, Unity gets a failure carrying null if every
									// permission is granted, and the original error otherwise.
									try {
										_checkIfBadAuthErrorWithExtPerms(extPerms, (friendId != null ? kOnFbFriendPublishNewsFeed : kOnFbPublishNewsFeed), error, UserModel.class.getMethod("_sendErrorToUnity", String.class, FacebookRequestError.class), null, null);
									} catch (NoSuchMethodException e) {
										// Not happening
									}
								}
								else if (error == null) {
									// Result null is serialized as "null".
									_sendToUnity((friendId != null ? kOnFbFriendPublishNewsFeed : kOnFbPublishNewsFeed), true, null);
								}
								else {
									_sendErrorToUnity((friendId != null ? kOnFbFriendPublishNewsFeed : kOnFbPublishNewsFeed), error);
								}

				         } 
				    };
				    Request request = new Request(session, "me/feed", fParams, HttpMethod.POST, callback);

				    RequestAsyncTask task = new RequestAsyncTask(request);
				    task.execute(); 
				} else {
					// Dialog mode first checks permissions. If all are granted the feed dialog
					// opens. Otherwise this error goes to Unity, and _sendToUnity adds a userInfo
					// code 200 because of its "FakedErrorMess" message.
					FacebookRequestError fre = new FacebookRequestError(-1, "FakedErrorType", "FakedErrorMess");
					try {
						_checkIfBadAuthErrorWithExtPerms(extPerms, (friendId != null ? kOnFbFriendPublishNewsFeed : kOnFbPublishNewsFeed), fre, UserModel.class.getMethod("_sendErrorToUnity", String.class, FacebookRequestError.class), UserModel.class.getMethod("_openDialog", Bundle.class), fParams);
					} catch (NoSuchMethodException e) {
						// Not happening
					}
				}
			}
		});

	}
	
	/**
	 * Public so that the reflective lookup in fbPublishNewsFeed can find it.
	 */
	public void _openDialog(final Bundle params) {
		_phoneFightActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(_phoneFightActivity,
			      Session.getActiveSession(),
			      params))
			      .setOnCompleteListener(new WebDialog.OnCompleteListener() {
			
			          @Override
			          public void onComplete(Bundle values,
			              FacebookException error) {
			        	  // The message type is chosen by the presence of "to", as in
			        	  // fbPublishNewsFeed.
			        	  String kType = (params.containsKey("to") ? kOnFbFriendPublishNewsFeed : kOnFbPublishNewsFeed);
			              if (error == null) {
			                  // When the story is posted, echo the success
			                  final String postId = values.getString("post_id");
			                  // A post counts as successful only if the dialog returned a post_id;
			                  // closing without one reports failure with no result.
			                  if (postId != null) {
				        		  _sendToUnity(kType, true, null);
				        	  }
				        	  else {
				        		  _sendToUnity(kType, false, null);
				        	  }
			              } else if (error instanceof FacebookOperationCanceledException) {
			                  // User clicked the "x" button
				        	  _sendToUnity(kType, false, null);
			              } else {
			                  // Generic, ex: network error
				        	  _sendToUnity(kType, false, error);
			              }
			          }
			
			      })
			      .build();
			    feedDialog.show();
			}
		});
	}
	
	// ---- FB CALLBACKS && OTHERS ----
	
	private boolean _compareErrorCodeTo(FacebookRequestError err, int code) {
		boolean ret = false;
		
		try {
			// Reads error.code from the raw reply body; for example {"error":{"code":200}} with
			// code 200 gives true. Any missing part throws and leaves false.
			int errCode = err.getRequestResultBody().getJSONObject("error").getInt("code");
			if (errCode == code)
				ret = true;
			else
				ret = false;
		}
		catch (Exception e) {
		}
		return ret;
	}
	
	private void _onSessionStateChange(Session session, SessionState state, Exception exception) {
		MilLog.Error(_TAG, "SessionStateChange => " + state.toString());
		// State changes while paused are dropped.
		if (_isResumed) {
		    if (state.equals(SessionState.OPENED)) {
		    	_checkFbSession(true, true);
		    } else if (state.isClosed()) {
		    	_checkFbSession(true, false);
		    } else if (state.equals(SessionState.OPENED_TOKEN_UPDATED)) {
		    	if (_aExtPerms != null) {
		    		List<String> permissions = session.getPermissions();
		    		// Example: _aExtPerms ["publish_actions"] against granted
		    		// ["email","publish_actions"] gives publishEnabled true.
		    		_sendPublishEnabledToUnity(permissions.containsAll(_aExtPerms));
		    	}
		    }
		}
	}

	public void _onbtnFbHelperError(FacebookException error) {
        if (error != null) {
            boolean isCancelled = error instanceof FacebookOperationCanceledException;
        }
	}

	/**
	 * Public so that _checkIfBadAuthErrorWithExtPerms can call it by reflection.
	 */
	public void _sendErrorToUnity(String type, FacebookRequestError err) {
		_sendToUnity(type, false, err);
	}
	
	// -- SEND TO UNITY -- //
	private void _sendToUnity(String type, boolean success, Object result) {
		// A null result is sent as JSON null.
		String sRes = "null";

        // An Error becomes code -1, with its message under "domain" when present.
        if (result instanceof Error) {
        	sRes = "{\"code\":-1";
        	Error err = (Error)result;
        	if (err.getMessage() != null) {
        		sRes += ",\"domain\":" + JSONObject.quote(err.getMessage());
        	}
        	sRes += "}";
        }
        else if (result instanceof FacebookRequestError) {
        	FacebookRequestError fre = (FacebookRequestError)result;
        	
        	// Facebook request errors keep their numeric code. The raw reply body, when present,
        	// is attached as "userInfo".
        	sRes = "{\"code\":" + fre.getErrorCode();
        	if (fre.getErrorMessage() != null) {
        		sRes += ",\"domain\":" + JSONObject.quote(fre.getErrorMessage());
        		if (fre.getErrorMessage().equals("FakedErrorMess")) {
    				sRes += ",\"userInfo\":{\"error\":{\"code\":200}}";	
    			}
        	}
        	if (fre.getRequestResultBody() != null) {
        		sRes += ",\"userInfo\":" + fre.getRequestResultBody().toString();
        	}
        	sRes += "}";
        }
        else if (result instanceof FacebookException) {
        	FacebookException fexc = (FacebookException) result;
        	
        	sRes = "{\"code\":-1";
        	if (fexc.getMessage() != null) {
        		sRes += ",\"domain\":" + JSONObject.quote(fexc.getMessage());
        	}
        	sRes += "}";
        }
        else if (result != null) {
    		// Any other non-null result must be a JSONObject, otherwise the cast throws.
    		sRes = ((JSONObject)result).toString();
    	}
        
		// Example: type onFbPublishAction, success true, result {} gives
		// {"type":"onFbPublishAction","param":{"success":true,"result":{}}}.
		String toSend = "{\"type\":\"" + type + "\",\"param\":{\"success\":" + success + ",\"result\":" + sRes + "}}";
		MilUnityActivity.currentActivity.unitySendMessage(toSend);
	}
}
