/*
 * Tracks the device's latest position from the GPS and network providers and reports it to the
 * Unity side as a JSON message. The host must call setActivity before onActivityResume.
 * onActivityResume registers this single shared instance as the listener, and onActivityPause
 * unregisters it. onLocationChanged caches the coordinates, and the provider callbacks keep the
 * two enabled flags current. getNow reads the cache and the flags together to build either a
 * success or an error message and sends it through unitySendMessage.
 */
package com.lanretro.fw.location;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import com.lanretro.fw.controller.MilUnityActivity;
import com.lanretro.fw.utils.MilLog;

public class LocationModel implements LocationListener {

	private static final String _TAG = LocationModel.class.getSimpleName();

	/**
	 * Value of the "type" field in every message getNow sends, whether it reports success or an
	 * error.
	 */
	private static final String kType = "onGeolocResult";

	/**
	 * Reported as authStatus: the first when at least one provider is enabled, the second when
	 * neither is.
	 */
	private static final String kCLAuthorizationStatusAuthorized = "kCLAuthorizationStatusAuthorized";
	private static final String kCLAuthorizationStatusDenied = "kCLAuthorizationStatusDenied";

	/**
	 * Created on the first getInstance call; each later call returns the same object.
	 */
	private static LocationModel instance;
	/**
	 * Set by setActivity and cleared by onActivityDestroy; onActivityResume and getNow dereference
	 * it, so they must run while it is set.
	 */
	private MilUnityActivity _activity;

	private boolean _isResumed;

	private boolean _isGpsEnabled;
	private boolean _isNtwEnabled;

	public static LocationModel getInstance() {
		if (instance == null) {
			instance = new LocationModel();
		}
		return instance;
	}

	private LocationModel() {

	}

	public void setActivity(MilUnityActivity activity) {
		_activity = activity;
	}

	/* ########## Activity lifecycle ########## */

	public void onActivityCreate(Bundle savedInstanceState) {

	}
	
	/**
	 * Fetched again on each resume; onActivityPause uses it, so a pause must follow at least one
	 * resume.
	 */
	private LocationManager _lm;
	
	/**
	 * Both flags start from the providers' state on each resume, then follow onProviderDisabled and
	 * onProviderEnabled. Updates are requested at most every 20000 ms (20 s), with no minimum
	 * distance, and only from providers enabled at this moment.
	 */
	public void onActivityResume() {
		_isResumed = true;
		
		_lm = (LocationManager)_activity.getSystemService(Context.LOCATION_SERVICE);
		
		_isGpsEnabled = _lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		_isNtwEnabled = _lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		
		if (_isGpsEnabled)
			_lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 20000, 0, this);
		
		if (_isNtwEnabled)
			_lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 20000, 0, this);
	}

	public void onActivityPause() {
		_isResumed = false;
		// One removeUpdates call stops the updates from both providers, because both were
		// registered with this same listener.
		_lm.removeUpdates(this);
	}

	public void onActivityResult(MilUnityActivity activity, int requestCode,
			int resultCode, Intent data) {
		
	}

	public void onActivityDestroy() {
		_activity = null;
	}

	public void onActivitySaveInstanteState(Bundle outState) {
		
	}

	/* ########## Class public methods ########## */

	
	public boolean isLocationEnabled() {
		// For example, with GPS off and network on this returns true, so getNow reports the
		// authorized status.
		return _isGpsEnabled || _isNtwEnabled;
	}

	/**
	 * NaN means "no fix yet" until the first onLocationChanged replaces it; the boxed type lets
	 * getNow call isNaN() directly.
	 */
	private Double latitude = Double.NaN;
	private Double longitude = Double.NaN;
	private double altitude = Double.NaN;
	private float accuracy = Float.NaN;

	/**
	 * Answers at once from the cached values and does not wait for a new fix.
	 */
	public void getNow() {
		String status = (isLocationEnabled() ? kCLAuthorizationStatusAuthorized : kCLAuthorizationStatusDenied);
		
		// Before any fix this sends
		// {"type":"onGeolocResult","param":{"success":false,"error":{"code":-1,"authStatus":"…"}}}.
		if (latitude.isNaN() || longitude.isNaN()) {
			String sRes = "{\"code\":-1";
			sRes += ",\"authStatus\":\""+ status +"\"";

			sRes += "}";
			
			String toSend = "{\"type\":\"" + kType + "\",\"param\":{\"success\":false,\"error\":" + sRes + "}}";
			_activity.unitySendMessage(toSend);
		} else {
			// Coordinates go out as quoted strings built with Double.toString, e.g. a latitude of
			// 48.85 becomes "lat":"48.85".
			String sRes = "{\"lat\":\""+ latitude +"\"";
			sRes += ",\"lng\":\""+ longitude +"\"";
			sRes += ",\"authStatus\":\""+ status +"\"";

			sRes += "}";
			
			String toSend = "{\"type\":\"" + kType + "\",\"param\":{\"success\":true,\"result\":" + sRes + "}}";
			_activity.unitySendMessage(toSend);
		}
	}
	
	

	/* ########## Implementations ########## */

	@Override
	public void onLocationChanged(Location location) {
		// Whichever provider reports last overwrites the cache; the values survive a pause, so a
		// later getNow can return an older position.
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		altitude = location.getAltitude();
		accuracy = location.getAccuracy();

		MilLog.Debug(_TAG, "onLocationChanged("+location+")");
	}

	@Override
	public void onProviderDisabled(String provider) {
		MilLog.Debug(_TAG, "onProviderDisabled("+provider+")");
		
		// Only the GPS and network names change a flag; any other provider name is logged and then
		// ignored.
		if (provider.equals(LocationManager.GPS_PROVIDER))
			_isGpsEnabled = false;
		else if (provider.equals(LocationManager.NETWORK_PROVIDER))
			_isNtwEnabled = false;
	}

	@Override
	public void onProviderEnabled(String provider) {
		MilLog.Debug(_TAG, "onProviderEnabled("+provider+")");		
		
		if (provider.equals(LocationManager.GPS_PROVIDER))
			_isGpsEnabled = true;
		else if (provider.equals(LocationManager.NETWORK_PROVIDER))
			_isNtwEnabled = true;
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		// A status code outside the three cases leaves this empty, so the log shows an empty
		// status.
		String newStatus = "";
		
		switch (status) {
		case LocationProvider.OUT_OF_SERVICE:
			newStatus = "OUT_OF_SERVICE";
			break;
			
		case LocationProvider.TEMPORARILY_UNAVAILABLE:
			newStatus = "TEMPORARILY_UNAVAILABLE";
			break;
			
		case LocationProvider.AVAILABLE:
			newStatus = "AVAILABLE";
			break;
		}
		
		MilLog.Debug(_TAG, "onStatusChanged("+provider+", "+newStatus+")");
	}

}
