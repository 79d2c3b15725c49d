/*
 * Drives Google Play license checks and in-app billing for a Unity game by chaining asynchronous
 * steps (license check, billing setup, inventory query, purchase, consume) through a queue of
 * action IDs held in _currentActionFlow. Each public entry point builds that queue only when no
 * flow is running, and always starts with the license check. A step's success callback calls
 * _nextActionInFlow, which pops the finished ID and starts the next one. Failure callbacks call
 * _answerUnityKoWithAction, which may report to Unity and then drops the queue. Purchases found
 * along the way wait in _purchases until consumed, and results reach Unity as JSON strings.
 */
package com.lanretro.phonefight.model.revenue.inapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.android.vending.billing.util.Base64;
import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.lanretro.fw.controller.MilUnityActivity;
import com.lanretro.fw.utils.MilLog;
import com.lanretro.phonefight.PhoneFightActivity;
import com.lanretro.phonefight.conf.MMUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class InAppBillingModel {

	// ACTION IDs
	private static final int _ACTION_ID_CHECK_LICENSE 			= 0;
	/**
	 * These IDs are the values stored in _currentActionFlow; _nextActionInFlow dispatches on them,
	 * so a new step needs a case there as well as here.
	 */
	private static final int _ACTION_ID_SETUP_INAPP 			= 1;
	private static final int _ACTION_ID_QUERY_INVENTORY 		= 2;
	private static final int _ACTION_ID_BUY_PRODUCT 			= 3;
	private static final int _ACTION_ID_CONSUME_PURCHASE	 	= 4;
	
	// ERROR IDs
	protected static final String kErrorId = "INT_ERR_ID__NOT_ENOUGH_CASH_INAPPPURCHASE";
	
	// key for shared preferences
	private static final String _KEY_PREFS_SKUS	= "MilPfIabSkus";
	
	/**
	 * Created on the first getInstance call and shared after that.
	 */
	private static InAppBillingModel instance = null;
	private static final String _TAG = InAppBillingModel.class.getSimpleName();
	
	/**
	 * Created by the first setup step; null before that and after destroy, in which case
	 * handleActivityResult returns false.
	 */
	private IabHelper _iabHelper;
	
	// On demand purchases, Skus got from Unity
	private List<String> _productsIds;
	/**
	 * Request code handed to launchPurchaseFlow; buyProduct only accepts values above zero.
	 */
	private int _purchInd;
	/**
	 * Payload sent with the purchase, and also used as the receipt in the error message when a
	 * consume-ending flow fails before any purchase exists.
	 */
	private String _pl;
	// On demand purchases, Skus got from harcoded preferences list
	private JSONArray _aJsKnownSkus;
	
	/**
	 * Set only by a successful setup; queryInventory and buyProduct leave the setup step out of
	 * their queue while it is true.
	 */
	private boolean _isSetUp;
	
	// to make functions flow to avoid asynchronicity problems
	private ArrayList<Integer> _currentActionFlow = null;
	
	
	// Data got during flow process
	private ArrayList<Purchase> _purchases;
	
	
	
	
	/**
	 * Built lazily on the UI thread by the first license step and reused by later checks.
	 */
	private LicenseChecker _licenseChecker;
	
	
	// =============================================================
	// Core vending
	
	protected InAppBillingModel() {
		// Reads preferences through MilUnityActivity.currentActivity, so that activity must exist
		// before the first getInstance call.
		_loadKnownSkus();
	}
	
	public static InAppBillingModel getInstance() {
		if ( instance == null ) {
			instance = new InAppBillingModel();
		}
		return instance;
	}
	
	/**
	 * Purchase results come back through the activity, which must forward them here so the helper
	 * can finish the purchase flow and fire its listener.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return _iabHelper == null ? false : _iabHelper.handleActivityResult(requestCode, resultCode, data);
	}
	
	private void _loadKnownSkus() {
		if ( _aJsKnownSkus == null ) {
			// A missing key yields "[]", and stored text that is not valid JSON falls back to an
			// empty array.
			String sJs = MilUnityActivity.currentActivity.getPreferences(Context.MODE_PRIVATE).getString(_KEY_PREFS_SKUS, "[]");
			try {
				_aJsKnownSkus = new JSONArray(sJs);
			} catch (JSONException e) {
				_aJsKnownSkus = new JSONArray();
			}
		}
		// An empty list, whether from a first run or from unreadable stored data, is filled with
		// the default catalogue and saved, so later loads read it back from preferences.
		if ( _aJsKnownSkus.length() == 0 ) {	// means initiating array
			_aJsKnownSkus.put("coinspricepoint1");
			_aJsKnownSkus.put("coinspricepoint3");
			_aJsKnownSkus.put("coinspricepoint5");
			_aJsKnownSkus.put("coinspricepoint6");
			_aJsKnownSkus.put("coinspricepoint7");
			_aJsKnownSkus.put("coinspricepoint8");
			_aJsKnownSkus.put("coinspricepoint1promocohorte");
			_aJsKnownSkus.put("coinspricepoint3promocohorte");
			_aJsKnownSkus.put("coinspricepoint5promocohorte");
			_aJsKnownSkus.put("coinspricepoint6promocohorte");
			_aJsKnownSkus.put("coinspricepoint7promocohorte");
			_aJsKnownSkus.put("coinspricepoint8promocohorte");
			_aJsKnownSkus.put("packpricepoint1");
			_aJsKnownSkus.put("packpricepoint2");
			_aJsKnownSkus.put("packpricepoint3");
			_aJsKnownSkus.put("packseasonal1");
			_aJsKnownSkus.put("packseasonal2");
			_aJsKnownSkus.put("packseasonal3");
			_aJsKnownSkus.put("packseasonal4");
			_aJsKnownSkus.put("packseasonal5");
			_aJsKnownSkus.put("packseasonal6");
			_aJsKnownSkus.put("packpromocohorte1");
			_aJsKnownSkus.put("packpromocohorte2");
			_aJsKnownSkus.put("packpromocohorte3");
			_aJsKnownSkus.put("simpricepoint1");
			_aJsKnownSkus.put("simpricepoint2");
			_aJsKnownSkus.put("simpricepoint3");
			_aJsKnownSkus.put("simpricepoint4");
			_aJsKnownSkus.put("simpricepoint5");
			_aJsKnownSkus.put("simpricepoint6");
			_aJsKnownSkus.put("simpricepoint1promocohorte");
			_aJsKnownSkus.put("simpricepoint2promocohorte");
			_aJsKnownSkus.put("simpricepoint3promocohorte");
			_aJsKnownSkus.put("simpricepoint4promocohorte");
			_aJsKnownSkus.put("simpricepoint5promocohorte");
			_aJsKnownSkus.put("simpricepoint6promocohorte");
			_saveKnownSkus();
		}
	}
	
	/**
	 * commit writes synchronously, so the list is stored before this returns.
	 */
	private void _saveKnownSkus() {
		SharedPreferences sp = MilUnityActivity.currentActivity.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(_KEY_PREFS_SKUS, _aJsKnownSkus.toString());
		editor.commit();
	}
	
	/**
	 * Linear scan; a JSONException on an entry ends the scan and the SKU counts as unknown.
	 */
	private boolean _isSkuKnown(String sku) {
		try {
			int count = _aJsKnownSkus.length();
			for ( int i = 0 ; i < count ; i++ ) {
				if ( _aJsKnownSkus.getString(i).equals(sku) ) {
					return true;
				}
			}
		} catch (JSONException e) {}
		return false;
	}
	
	/**
	 * Skips duplicates, and persists a new SKU right away so later inventory queries without a
	 * list also check it for owned purchases.
	 */
	private void _addKnownSku(String sku) {
		if ( !_isSkuKnown(sku) ) {
			_aJsKnownSkus.put(sku);
			_saveKnownSkus();
		}
	}
	
	// =========================================================================
	// Actions Flow
	
	private void _nextActionInFlow(int justEndedActionID) {
		// Advances only when the finished action is the head of the queue. Example: buyProduct
		// builds [0,1,3,4]; a license allow calls this with 0, which leaves [1,3,4] and starts
		// setup.
		if ( _currentActionFlow != null && _currentActionFlow.size() > 0 && _currentActionFlow.get(0) == justEndedActionID ) {
			_currentActionFlow.remove(0);
			if ( _currentActionFlow.size() <= 0 ) {
				// The queue is cleared before answering, so Unity may start a new flow from the
				// reply.
				_currentActionFlow = null;
				// means flow is over => answer unity
				_answerUnityOkWithAction(justEndedActionID);
			} else {
				// means some other actions to do
				int newActionID = _currentActionFlow.get(0);
				switch (newActionID) {
					case _ACTION_ID_CHECK_LICENSE		: _checkLicense();			break;
					case _ACTION_ID_SETUP_INAPP			: _setUpInApp();			break;
					case _ACTION_ID_QUERY_INVENTORY		: _queryInventory();		break;
					case _ACTION_ID_BUY_PRODUCT			: _buyProduct();			break;
					case _ACTION_ID_CONSUME_PURCHASE	: _consumePurchase();		break;
					default								: break;
				}
			}
		} else {
			// Covers both no running flow and a finished action that is not the head of the queue.
			MilLog.Error(_TAG, "Actions flow error: action '" + justEndedActionID + "' just ended and should not!");
			_answerUnityKoWithAction(justEndedActionID);
			_currentActionFlow = null;
		}
	}
	
	/**
	 * Only a flow that ends on a consume step produces a success message; flows that end with
	 * license, setup or inventory steps send nothing.
	 */
	private void _answerUnityOkWithAction(int actionID) {
		switch (actionID) {
		case _ACTION_ID_CONSUME_PURCHASE:
			// The oldest pending purchase is the one reported and removed.
			Purchase purchase = _purchases.get(0);
			_purchases.remove(0);
			sendSuccessToUnity(purchase);
			break;
		default			: break;
		}
	}
	
	private void _answerUnityKoWithAction(int actionID) {
		// Switches on the last queued action, not on the one that failed. Any flow ending in a
		// consume step therefore reports an error to Unity, even when the failure came earlier.
		// Example: buyProduct fails at the license step with queue [0,3,4]; the last entry is 4,
		// no purchase is pending, so the error carries _productsIds[0] and _pl.
		if ( _currentActionFlow != null && _currentActionFlow.size() >= 1 ) {
			int lastAction = _currentActionFlow.get(_currentActionFlow.size() - 1);
			switch (lastAction) {
			case _ACTION_ID_CONSUME_PURCHASE	:
				if ( _purchases != null && _purchases.size() > 0 ) {
					// failure with a pending purchase => final answer to unity put here
					sendErrorToUnity(_purchases.remove(0));
				} else if ( _pl != null && _productsIds != null && _productsIds.size() > 0 ) {
					// if error on consume cause no purchase
					sendErrorToUnity(_productsIds.get(0), _pl);
				}
				break;
			default						: break;
			}
			// Dropping the queue lets the public entry points accept a new flow.
			_currentActionFlow = null;
		}
	}
	
	// =========================================================================
	// LICENSE
	
	public void checkLicense() {
		// Ignored while another flow is running.
		if ( _currentActionFlow == null ) {
			_currentActionFlow = new ArrayList<Integer>();
			_currentActionFlow.add(_ACTION_ID_CHECK_LICENSE);
			_checkLicense();
		}
	}
	
	private void _checkLicense() {
		if ( MilUnityActivity.currentActivity != null ) {
			// The cast requires the current activity to be a PhoneFightActivity.
			final PhoneFightActivity pfa = (PhoneFightActivity) MilUnityActivity.currentActivity;
			pfa.runOnUiThread(new Runnable() {
				public void run() {
					if ( _licenseChecker == null ) {
						_licenseChecker = new LicenseChecker(pfa,
							new ServerManagedPolicy(pfa,
								// placeholder salt
								new AESObfuscator(new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, pfa.getPackageName(), pfa.getDeviceID())
							),
							MMUtils.GetGLK()
						);
					}
					// Exactly one of these three callbacks ends the license step.
					_licenseChecker.checkAccess(new LicenseCheckerCallback() {
						public void dontAllow(int policyReason) {
							_onCheckLicenseResultDontAllow(policyReason);
						}
						public void applicationError(int errorCode) {
							_onCheckLicenseError(errorCode);
						}
						public void allow(int policyReason) {
							_onCheckLicenseResultAllow(policyReason);
						}
					});
				}
			});
		}
	}
	
	private void _onCheckLicenseResultDontAllow(int reason) {
		// Results that arrive while the activity is finishing are only dropped: _currentActionFlow
		// stays as it is and nothing is reported.
		if ( !MilUnityActivity.currentActivity.isFinishing() ) {
			MilLog.Error(_TAG, "DONT ALLOW ! policyReason = " + _getPolicyReasonString(reason));
			_answerUnityKoWithAction(_ACTION_ID_CHECK_LICENSE);
		}
	}
	
	private void _onCheckLicenseError(int errorCode) {
		if ( !MilUnityActivity.currentActivity.isFinishing() ) {
			MilLog.Error(_TAG, "ERROR ! errorCode = " + errorCode);
			_answerUnityKoWithAction(_ACTION_ID_CHECK_LICENSE);
		}
	}
	
	private void _onCheckLicenseResultAllow(int reason) {
		if ( !MilUnityActivity.currentActivity.isFinishing() ) {
			MilLog.Debug(_TAG, "ALLOW ! policyReason = " + _getPolicyReasonString(reason));
			// An allow with any reason other than LICENSED, such as RETRY, ends the flow as a
			// failure.
			if ( reason == Policy.LICENSED ) {
				_nextActionInFlow(_ACTION_ID_CHECK_LICENSE);
			} else {
				_answerUnityKoWithAction(_ACTION_ID_CHECK_LICENSE);
			}
		}
	}
	
	/**
	 * Used only to make log lines readable.
	 */
	private String _getPolicyReasonString(int policyReason) {
		return policyReason == Policy.LICENSED ? "LICENSED"
				: policyReason == Policy.NOT_LICENSED ? "NOT_LICENSED"
				: policyReason == Policy.RETRY ? "RETRY"
				: "UNDETERMINED ('" + policyReason + "')";
	}
	
	// =========================================================================
	// SETUP IN-APP
	

	public void setUpInApp() {
		// if not launched and not running
		if ( !this._isSetUp && _currentActionFlow == null ) {
			// Queue [license, setup]; a successful end sends no Unity message, because
			// _answerUnityOkWithAction only reacts to consume.
			_currentActionFlow = new ArrayList<Integer>();
			_currentActionFlow.add(_ACTION_ID_CHECK_LICENSE);
			_currentActionFlow.add(_ACTION_ID_SETUP_INAPP);
			_checkLicense();
		}
	}
	
	private void _setUpInApp() {
		
		if ( MilUnityActivity.currentActivity != null ) {
			final PhoneFightActivity pfa = (PhoneFightActivity) MilUnityActivity.currentActivity;
			
			// The helper is created on the calling thread, but setup is started on the UI thread.
			if ( this._iabHelper == null ) {
				this._iabHelper = new IabHelper(MilUnityActivity.currentActivity, MMUtils.GetGLK());
			}
			
			pfa.runOnUiThread(new Runnable() { public void run() {
				InAppBillingModel.this._iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
					public void onIabSetupFinished(IabResult result) {
						if ( !result.isSuccess() ) {
							_onSetUpError(result);
						} else {
							_onSetUpOK(result);
						}
					}
				});
			}});
		}
	}
	
	private void _onSetUpError(IabResult result) {
		MilLog.Error(_TAG, "Problem setting up In-app Billing Setup: " + result);
		_answerUnityKoWithAction(_ACTION_ID_SETUP_INAPP);
	}
	
	private void _onSetUpOK(IabResult result) {
		MilLog.Debug(_TAG, "In-app Billing SetUp OK: " + result);
		// Set before advancing, so the steps that follow can rely on the helper being ready.
		this._isSetUp = true;
		
		_nextActionInFlow(_ACTION_ID_SETUP_INAPP);
	}
	
	// =========================================================================
	// QUERY INVENTORY
	
	private void _queryInventory() {
		// Called after successful setUp
		
		if ( MilUnityActivity.currentActivity != null ) {
			final PhoneFightActivity pfa = (PhoneFightActivity) MilUnityActivity.currentActivity;
			pfa.runOnUiThread(new Runnable() {
				public void run() {
					IabHelper.QueryInventoryFinishedListener gotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
						public void onQueryInventoryFinished(IabResult result,
								Inventory inv) {
							if (result.isFailure()) {
								_onInventoryQueryError(result, inv);
							} else {
								_onInventoryQueryResult(result, inv);
							}
						}
					};
					
					// With a list, the query also fetches item details for those SKUs. Without a
					// list, only owned purchases are returned, and they are matched against the
					// known SKU list.
					if ( InAppBillingModel.this._productsIds != null && InAppBillingModel.this._productsIds.size() > 0 ) {
						// Unity sent list
						InAppBillingModel.this._iabHelper.queryInventoryAsync(true, InAppBillingModel.this._productsIds, gotInventoryListener);
					} else {
						// no list => use of hardcoded list only
						InAppBillingModel.this._iabHelper.queryInventoryAsync(gotInventoryListener);
					}
				}
			});
		}
	}
	
	
	
	public void queryInventory(List<String> productsIds) {
		if ( _currentActionFlow == null ) {
			this._productsIds = productsIds;
			_currentActionFlow = new ArrayList<Integer>();
			_currentActionFlow.add(_ACTION_ID_CHECK_LICENSE);
			// Example: after a successful setup the queue is [0,2] instead of [0,1,2].
			if ( !_isSetUp ) {
				_currentActionFlow.add(_ACTION_ID_SETUP_INAPP);
			}
			_currentActionFlow.add(_ACTION_ID_QUERY_INVENTORY);
			_checkLicense();
		}
	}
	

	private void _onInventoryQueryError(IabResult result, Inventory inv) {
		MilLog.Error(_TAG, "Problem getting inventory: " + result);
		_answerUnityKoWithAction(_ACTION_ID_QUERY_INVENTORY);
	}
	
	private void _onInventoryQueryResult(IabResult result, Inventory inv) {
		MilLog.Debug(_TAG, "Getting inventory OK: " + result);
		
		String log = ""; 
		
		// When a list was given, only prices are logged and no purchases are collected.
		if ( this._productsIds != null && this._productsIds.size() > 0 ) {
			// loop on product IDs sent
			for ( String sku : this._productsIds ) {
				// we know for sure that we asked for, at least, it
				log += sku + " price = " + inv.getSkuDetails(sku).getPrice();
			}
		} else {
			// loop on all the products
			int count = _aJsKnownSkus.length();
			// Each known SKU that the inventory shows as owned adds its purchase to _purchases and
			// appends a consume step to the queue, so pending purchases are consumed and then
			// reported.
			for ( int i = 0 ; i < count ; i++ ) {
				String sku = null;
				try {
					sku = _aJsKnownSkus.getString(i);
				} catch (Exception e) {}
				if ( sku != null ) {
					if ( inv.hasPurchase(sku) ) {
						MilLog.Error(_TAG, "HAS PURCHASED '" + sku + "'!!!");
						MilLog.Error(_TAG, " => " + inv.getPurchase(sku).getOriginalJson());
						if ( this._purchases == null ) {
							this._purchases = new ArrayList<Purchase>();
						}
						this._purchases.add(inv.getPurchase(sku));
						
						// purchase left to send to unity => consume it in the flow
						_currentActionFlow.add(_ACTION_ID_CONSUME_PURCHASE);
					} else {
						MilLog.Debug(_TAG, "HAS NOT PURCHASED '" + sku + "'");
					}
				}
			}
		}

		MilLog.Debug(_TAG, log);
		
		// If no purchase was found, popping the query step empties the queue and the flow ends
		// without a Unity message.
		_nextActionInFlow(_ACTION_ID_QUERY_INVENTORY);
	}
	
	
	// =========================================================================
	// BUY
	

	public void buyProduct(String productId, int purchInd, String pl) {
		// Calls are rejected without any reply when a flow is running, the ID is empty, the
		// payload is null, or purchInd is not above zero.
		if ( _currentActionFlow == null && productId != null && productId.length() > 0
												&& pl != null && purchInd > 0 ) {
			// Remembering the SKU lets later inventory queries without a list detect it as owned.
			_addKnownSku(productId);
			this._productsIds = new ArrayList<String>();
			this._productsIds.add(productId);
			this._purchInd = purchInd;
			this._pl = pl;
			// The queue is [0,1,3,4], or [0,3,4] once setup has succeeded.
			_currentActionFlow = new ArrayList<Integer>();
			_currentActionFlow.add(_ACTION_ID_CHECK_LICENSE);
			if ( !_isSetUp ) {
				_currentActionFlow.add(_ACTION_ID_SETUP_INAPP);
			}
			_currentActionFlow.add(_ACTION_ID_BUY_PRODUCT);
			_currentActionFlow.add(_ACTION_ID_CONSUME_PURCHASE);
			_checkLicense();
		}
	}
	
	
	private void _buyProduct() {
		if ( MilUnityActivity.currentActivity != null ) {
			final PhoneFightActivity pfa = (PhoneFightActivity) MilUnityActivity.currentActivity;
			
			pfa.runOnUiThread(new Runnable() {
				public void run() {
					// The listener fires only after the activity result is passed to
					// handleActivityResult.
					InAppBillingModel.this._iabHelper.launchPurchaseFlow(pfa,
						InAppBillingModel.this._productsIds.get(0),
						InAppBillingModel.this._purchInd,
						new IabHelper.OnIabPurchaseFinishedListener() {
							public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
								if (result.isFailure()) {
									_onBuyProductError(result, purchase);
								} else {
									_onBuyProductResult(result, purchase);
								}
							}
						},
						InAppBillingModel.this._pl
					);
				}
			});
			
		} 

	}
	

	private void _onBuyProductError(IabResult result, Purchase purchase) {
		MilLog.Error(_TAG, "Problem buying product: " + result);
		_answerUnityKoWithAction(_ACTION_ID_BUY_PRODUCT);
	}
	
	
	private void _onBuyProductResult(IabResult result, Purchase purchase) {
		MilLog.Debug(_TAG, "Buying product OK: " + result + " :: " + purchase.getOriginalJson());
		// Replaces any earlier pending list, so the following consume step targets exactly this
		// purchase.
		_purchases = new ArrayList<Purchase>();
		_purchases.add(purchase);
		_nextActionInFlow(_ACTION_ID_BUY_PRODUCT);

	}
	
	
	// =========================================================================
	// CONSUME

	
	private void _consumePurchase() {

		// With no pending purchase, no callback fires, so the flow is neither advanced nor
		// answered.
		if ( _purchases != null && _purchases.size() > 0 ) {
		
			if (MilUnityActivity.currentActivity != null) {
				final PhoneFightActivity pfa = (PhoneFightActivity) MilUnityActivity.currentActivity;
				// The head purchase is captured before posting, but it stays in _purchases. It is
				// removed by _answerUnityOkWithAction or _answerUnityKoWithAction.
				final Purchase fPurch = _purchases.get(0);
				pfa.runOnUiThread(new Runnable() {
					public void run() {
						InAppBillingModel.this._iabHelper.consumeAsync(fPurch, new IabHelper.OnConsumeFinishedListener() {
							public void onConsumeFinished(Purchase purchase, IabResult result) {
								if ( result.isSuccess() ) {
									_onConsumePurchaseResult(purchase, result);
								} else {
									_onConsumePurchaseError(purchase, result);
								}
							}
						});
					}
				});
			}
		}
	}
	
	
	private void _onConsumePurchaseError(Purchase purchase, IabResult result) {
		MilLog.Error(_TAG, "Problem consuming purchase: " + result);
		_answerUnityKoWithAction(_ACTION_ID_CONSUME_PURCHASE);
	}
	
	
	private void _onConsumePurchaseResult(Purchase purchase, IabResult result) {
		MilLog.Debug(_TAG, "Consuming purchase OK: " + result + " :: " + purchase.getOriginalJson());
		_nextActionInFlow(_ACTION_ID_CONSUME_PURCHASE);
	}
	
	
	
	// =========================================================================
	// Utils
	
	// call back
	public void sendErrorToUnity(String sku, String pl) {
		// Example result object: {"code":-1,"id":"INT_ERR_ID__NOT_ENOUGH_CASH_INAPPPURCHASE"},
		// nested under "result" beside productId and receipt.
		String sRes = "{\"code\":"+-1;
		sRes += ",\"id\":\""+kErrorId+"\"";
		sRes += "}";
		String toSend = "{\"type\":\"onRevenueActionResult\",\"param\":{\"success\":false,\"result\":"+sRes+",\"productId\":\""+sku+"\",\"receipt\":\""+pl+"\"}}";
		MilUnityActivity.currentActivity.unitySendMessage(toSend);
	}
	
	/**
	 * Reuses the SKU and payload of a failed purchase as productId and receipt.
	 */
	public void sendErrorToUnity(Purchase purchase) {
		sendErrorToUnity(purchase.getSku(), purchase.getDeveloperPayload());
	}
	
	public void sendSuccessToUnity(Purchase purchase) {
		String pl = purchase.getDeveloperPayload();
		String sku = purchase.getSku();
		String origJson = purchase.getOriginalJson();
		try {
			// Base64 keeps the quotes in the raw purchase JSON from breaking the message string;
			// if UTF-8 encoding fails, the raw JSON is sent as is.
			origJson = Base64.encode(origJson.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String sign = purchase.getSignature();

		String toSend = "{\"type\":\"onRevenueActionResult\",\"param\":{\"success\":true,\"productId\":\""+sku+"\",\"receipt\":\""+pl+"\",\"originalJson\":\""+origJson+"\",\"sign\":\""+sign+"\"}}";
		MilUnityActivity.currentActivity.unitySendMessage(toSend);
	}
	
	
	/**
	 * Both the helper and the license checker are released and nulled; the next setup or license
	 * step builds new ones lazily.
	 */
	public void destroy() {
		// Destroy helper
		if ( this._iabHelper != null ) {
			this._iabHelper.dispose();
		}
		this._iabHelper = null;
		// Destroy license checker
		if ( this._licenseChecker != null ) {
			this._licenseChecker.onDestroy();
		}
		this._licenseChecker = null;
	}
}
