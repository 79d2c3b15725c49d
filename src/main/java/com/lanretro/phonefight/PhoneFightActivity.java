/*
 * Extends a Unity host activity and forwards each Android lifecycle callback to a fixed set of
 * singleton models, handing them this activity, the saved-state bundle or the result intent. On
 * every start it also opens a Flurry session and picks a country code from the SIM, then the
 * network, then the default locale. It then sends that code, the app version and a device id to
 * Unity as JSON messages. Layout helpers keep full-screen vertical LinearLayouts by string id and
 * scale bar heights against a 480-pixel-tall reference.
 */
package com.lanretro.phonefight;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lanretro.fw.controller.MilUnityActivity;
import com.lanretro.fw.location.LocationModel;
import com.lanretro.fw.model.viral.googleplus.GooglePlayServicesManager;
import com.lanretro.fw.utils.MilLog;
import com.lanretro.phonefight.controller.CmdShowNativeLoader;
import com.lanretro.phonefight.model.CrashReportingModel;
import com.lanretro.phonefight.model.SoundModel;
import com.lanretro.phonefight.model.UserModel;
import com.lanretro.phonefight.model.revenue.MMFlurryHelper;
import com.lanretro.phonefight.model.revenue.MilFlurryAdListener;
import com.lanretro.phonefight.model.revenue.apps.FlurryAppsRevenueModel;
import com.lanretro.phonefight.model.revenue.apps.SponsorpayAppsRevenueModel;
import com.lanretro.phonefight.model.revenue.inapp.InAppBillingModel;
import com.lanretro.phonefight.model.revenue.interstitial.ChartboostInterstitialModel;
import com.lanretro.phonefight.model.revenue.video.FlurryVideoRevenueModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

public class PhoneFightActivity extends MilUnityActivity {
	
	/**
	 * Maps a caller-chosen id to the overlay layout created for it, so each id gets at most one
	 * layout.
	 */
	private final Hashtable<String, LinearLayout> 	_hmLayouts 				= new Hashtable<String, LinearLayout>();
	/**
	 * Empty until the first country-code check fills it.
	 */
	private List<String>							_allKnwonCcs		 	= new ArrayList<String>();
	/**
	 * Zero means not yet computed; the first call to getScaleMult stores the real value.
	 */
	private double									_scaleMult				= 0;
	private Point									_pScreenSize			= null;
	
	
	/**
	 * Null until setWebviewHistory is called; the list is stored and returned by reference.
	 */
	private ArrayList<String>						_aWebviewHistory;

	
	/**
	 * Each model gets this activity first and then the creation bundle; SoundModel gets only the
	 * application context.
	 */
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		CrashReportingModel.getInstance().setActivity(this);
		CrashReportingModel.getInstance().onActivityCreate(savedInstanceState);
		
		ChartboostInterstitialModel.getInstance().setActivity(this);
		ChartboostInterstitialModel.getInstance().onActivityCreate(savedInstanceState);
		
		SoundModel.getInstance().setContext(getApplicationContext());
		
		UserModel.getInstance().setActivity(this);
		UserModel.getInstance().onActivityCreate(savedInstanceState);
		
		LocationModel.getInstance().setActivity(this);
		LocationModel.getInstance().onActivityCreate(savedInstanceState);

		GooglePlayServicesManager.getInstance().setActivity(this);
		GooglePlayServicesManager.getInstance().onActivityCreate(savedInstanceState);
	}
	
	public void initiab() {
		
		// Starts an in-app billing inventory query with a null argument.
		InAppBillingModel.getInstance().queryInventory(null);
	}
	
	@Override protected void onStart() {
		super.onStart();
		
		// The session opened here is closed in onStop, so both run once per visible period.
		MMFlurryHelper.onStartSession(this, "YOUR_FLURRY_API_KEY");
		MMFlurryHelper.initializeAds(this);
		// The returned instances are discarded; these calls matter only for what getInstance does
		// when it runs.
		MilFlurryAdListener.getInstance();
		
		FlurryVideoRevenueModel.getInstance();
		FlurryAppsRevenueModel.getInstance();
		
		ChartboostInterstitialModel.getInstance().onStart();
		
		GooglePlayServicesManager.getInstance().onActivityStart();
		
		new CmdShowNativeLoader().execute(null);
		
		//PHONE COUNTRY CODE
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        
        // The SIM is tried first, then the network, then the default locale, each only when the
        // previous result is null, shorter than two characters or not in the known list.
        String cc = tm.getSimCountryIso();
        MilLog.Error("GET COUNTRY CODE", "CC = " + cc);
        //Log event
        HashMap<String, String> paramStat = new HashMap<String, String>();
		// Flurry gets the code uppercased, or "unknown" when it is null or too short, so every
		// attempt is logged even when it fails.
		paramStat.put("cc", (cc != null && cc.length() >= 2 ? cc.toUpperCase(Locale.US) : "unknown"));
		MMFlurryHelper.logEvent("CCResSim", paramStat);
        
        if (cc == null || cc.length() < 2 || !_isCountryCodeKnown(cc)) {//cc not ok					
        	cc = tm.getNetworkCountryIso();
        	MilLog.Error("GET COUNTRY CODE", "CC NTW = " + cc);
        	//Log event
			
        	paramStat = new HashMap<String, String>();
			paramStat.put("cc", (cc != null && cc.length() >= 2 ? cc.toUpperCase(Locale.US) : "unknown"));
			MMFlurryHelper.logEvent("CCResNtw", paramStat);
        }
        if (cc == null || cc.length() < 2 || !_isCountryCodeKnown(cc)) {//cc not ok					
        	Locale locale = Locale.getDefault();
            cc = locale.getCountry();
            MilLog.Error("GET COUNTRY CODE", "CC LOCALE = " + cc);
            //Log event
			paramStat = new HashMap<String, String>();
			paramStat.put("cc", (cc != null && cc.length() >= 2 ? cc.toUpperCase(Locale.US) : "unknown"));
			MMFlurryHelper.logEvent("CCResLocDef", paramStat);
        }
        // The code is sent only when one source gave a known value, and it keeps the letter case
        // that source returned.
        if (cc != null && cc.length() > 1 && _isCountryCodeKnown(cc)) {//cc ok
        	
        	String toSend = "{\"type\":\"setCountryCode\",\"param\":{\"success\":true,\"result\":\"" + cc + "\"}}";
        	
        	unitySendMessage(toSend);

        }
        
        // Bundle version
		String versionName = getAppVersionNameFull();
		
		if (versionName != null) {
			
			String toSendVersion = "{\"type\":\"setBundleVersion\",\"param\":{\"success\":true,\"result\":\"" + versionName + "\"}}";
			
			unitySendMessage(toSendVersion);
		}
		
		// Unique device Id
		String uniqueDeviceId = getUniqueDeviceID();
		
		if (uniqueDeviceId != null) {
			
			String toSendUDID = "{\"type\":\"setUniqueDeviceId\",\"param\":{\"success\":true,\"result\":\"" + uniqueDeviceId + "\"}}";
			
			unitySendMessage(toSendUDID);
		}
	}
	
	/**
	 * Fills the list lazily on first use, then matches case-insensitively by uppercasing the
	 * input, so "fr" and "FR" both pass; a null argument is never passed here.
	 */
	private boolean _isCountryCodeKnown(String cc) {
		if (_allKnwonCcs.size() == 0) {			
			_allKnwonCcs.add("US");
			_allKnwonCcs.add("CA");
			_allKnwonCcs.add("MX");
			_allKnwonCcs.add("AU");
			_allKnwonCcs.add("NZ");
			_allKnwonCcs.add("JP");
			_allKnwonCcs.add("DE");
			_allKnwonCcs.add("AT");
			_allKnwonCcs.add("BE");
			_allKnwonCcs.add("ES");
			_allKnwonCcs.add("FI");
			_allKnwonCcs.add("FR");
			_allKnwonCcs.add("IE");
			_allKnwonCcs.add("IT");
			_allKnwonCcs.add("LU");
			_allKnwonCcs.add("NL");
			_allKnwonCcs.add("PT");
			_allKnwonCcs.add("GR");
			_allKnwonCcs.add("SI");
			_allKnwonCcs.add("CY");
			_allKnwonCcs.add("MT");
			_allKnwonCcs.add("SK");
			_allKnwonCcs.add("EE");
			_allKnwonCcs.add("CH");
			_allKnwonCcs.add("NO");
			_allKnwonCcs.add("GB");
			_allKnwonCcs.add("DK");
			_allKnwonCcs.add("SE");
			_allKnwonCcs.add("SG");
			_allKnwonCcs.add("HK");
			_allKnwonCcs.add("RU");
			_allKnwonCcs.add("IN");
			_allKnwonCcs.add("IL");
		}
		
		return _allKnwonCcs.contains(cc.toUpperCase(Locale.US));
	}
	
	@Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// When billing consumes the result, neither the superclass nor any other model sees it.
		boolean handled = InAppBillingModel.getInstance().handleActivityResult(requestCode, resultCode, data);
		
		if (!handled) {
	        super.onActivityResult(requestCode, resultCode, data);
	                
	        CrashReportingModel.getInstance().onActivityResult(this, requestCode, resultCode, data);
	        
	        ChartboostInterstitialModel.getInstance().onActivityResult(this, requestCode, resultCode, data);
	        
	        UserModel.getInstance().onActivityResult(this, requestCode, resultCode, data);
	        
	        LocationModel.getInstance().onActivityResult(this, requestCode, resultCode, data);
	        
	        SponsorpayAppsRevenueModel.getInstance().onActivityResult(requestCode, resultCode, data);
	        
	        GooglePlayServicesManager.getInstance().onActivityResult(requestCode, resultCode, data);
		}
    }
	
	/**
	 * Every model writes into the same outState bundle after the superclass has saved its own
	 * state.
	 */
	@Override protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		CrashReportingModel.getInstance().onActivitySaveInstanteState(outState);
		
		ChartboostInterstitialModel.getInstance().onActivitySaveInstanteState(outState);
		
		UserModel.getInstance().onActivitySaveInstanteState(outState);
		
		LocationModel.getInstance().onActivitySaveInstanteState(outState);
		
		GooglePlayServicesManager.getInstance().onActivitySaveInstanceState(outState);
	}
	
	@Override protected void onStop() {
		super.onStop();
		
		MMFlurryHelper.onEndSession(this);
		
		ChartboostInterstitialModel.getInstance().onStop();
		
		GooglePlayServicesManager.getInstance().onActivityStop();
	}
	
	@Override protected void onDestroy() {
		
		// Billing is torn down before super.onDestroy, the other models after it.
		InAppBillingModel.getInstance().destroy();
		
		super.onDestroy();
		
		CrashReportingModel.getInstance().onActivityDestroy();
		
		ChartboostInterstitialModel.getInstance().onActivityDestroy();
		
		UserModel.getInstance().onActivityDestroy();
		
		LocationModel.getInstance().onActivityDestroy();
		
		GooglePlayServicesManager.getInstance().onActivityDestroy();
		
	}
	
	@Override protected void onResume() {
		super.onResume();
		
		CrashReportingModel.getInstance().onActivityResume();
		
		ChartboostInterstitialModel.getInstance().onActivityResume();
		
		UserModel.getInstance().onActivityResume();
		
		LocationModel.getInstance().onActivityResume();
		
		// Runs on every resume, not only the first.
		SponsorpayAppsRevenueModel.getInstance().init(getApplicationContext());

		GooglePlayServicesManager.getInstance().onActivityResume();
	}
	
	@Override protected void onPause() {
		super.onPause();
		
		CrashReportingModel.getInstance().onActivityPause();
		
		ChartboostInterstitialModel.getInstance().onActivityPause();
		
		UserModel.getInstance().onActivityPause();
		
		LocationModel.getInstance().onActivityPause();

		GooglePlayServicesManager.getInstance().onActivityPause();
  	}
	
	@Override public void onBackPressed () {
		// Let Chartboost consume the back key first
		if(!ChartboostInterstitialModel.getInstance().onBackPressed()) {
			super.onBackPressed();
		}
    }

	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// GETTERs
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////	
	public double getScaleMult(){
		// A stored value above zero is reused; a zero screen height would give zero and be
		// recomputed on each call.
		if(_scaleMult > 0)
			return _scaleMult;
		Point p = getScreenSize();
		// Example: a 960-pixel-tall screen gives 960 / 480 = 2.0.
		_scaleMult = (double)(p.y)/480.0;
		return _scaleMult; 
	}
	
	@SuppressWarnings("deprecation")
	public Point getScreenSize(){
		// Measured once and cached, so later changes to the display size are not picked up.
		if(_pScreenSize != null)
			return _pScreenSize;
		_pScreenSize = new Point();
		Display display = getWindowManager().getDefaultDisplay();
		_pScreenSize.x = display.getWidth();
		_pScreenSize.y = display.getHeight();
		return _pScreenSize;
	}
	
	public double getTopBarHeight(){
		// 41 pixels at the 480-pixel reference height; at scale 2.0 this gives 82.
		return 41 * getScaleMult();
	}	

	public double getBottomBarHeight(){
		// 50 pixels at the reference height; at scale 2.0 this gives 100.
		return 50 * getScaleMult();
	}
	
	public Boolean hasLayoutWithID(String layoutID) {return _hmLayouts.containsKey(layoutID);}
	public LinearLayout getLayoutWithID(String layoutID){ return getLayoutWithID(layoutID, true); }
	/**
	 * Returns the cached layout for the id, or null when it is absent and createIfneeded is false.
	 */
	public LinearLayout getLayoutWithID(String layoutID, Boolean createIfneeded){
		
		LinearLayout ll = null;					   
		if(_hmLayouts.containsKey(layoutID))
			ll = _hmLayouts.get(layoutID);
		else if(createIfneeded){
			ll = new LinearLayout(this);
			ll.setOrientation(LinearLayout.VERTICAL);
			_hmLayouts.put(layoutID, ll);
			// The new layout fills the window and is added over the existing content view, and it
			// stays cached under its id for later calls.
			addContentView(ll, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		return ll;
	}
	
	public ArrayList<String> getWebviewHistory(){ return _aWebviewHistory; }

	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// SETTERs 
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public void setWebviewHistory(ArrayList<String> aWebviewHistory){ _aWebviewHistory = aWebviewHistory; }
}
