/*
 * Routes analytics calls to MMFlurryHelper by the event's required "tagType". "eventDemographics"
 * sets user properties: version, user id, an age computed from a birth date, gender and location.
 * "event" logs a named event with its params turned into strings and can also count a page view.
 * "eventError" rebuilds an Exception or Error from JSON descriptions and reports it. Any other tag
 * type reads the non-demographic fields and then does nothing; reading is lenient, keeping every
 * value read before a failure.
 */
package com.lanretro.phonefight.controller;

import com.lanretro.fw.controller.ICommand;
import com.lanretro.fw.events.IEvent;
import com.lanretro.fw.events.JsonEvent;
import com.lanretro.fw.utils.MilLog;
import com.lanretro.phonefight.model.revenue.MMFlurryHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdSendStatTag implements ICommand
{
	/**
	 * Values compared against "tagType"; these constants are package-private.
	 */
	static final String	kTagTypeEvent				= "event";
	static final String	kTagTypeEventDemographics	= "eventDemographics";
	static final String	kTagTypeEventError			= "eventError";
	

	public CmdSendStatTag()
	{
	}
	
	/**
	 * Turns each value into its String.valueOf form, so {"level":3,"win":true} becomes
	 * {"level":"3","win":"true"}, and a nested object becomes its JSON text. A key whose get
	 * throws is skipped.
	 */
	private Map<String, String> _stringify(JSONObject obj)
	{
		Map<String, String> ret = new HashMap<String, String>();
		
		Iterator<String> iter = obj.keys();
		while (iter.hasNext()) 
		{
			String key = iter.next();
		    try
		    {
				String value = String.valueOf( obj.get(key) );
			    ret.put(key, value);
			}
		    catch (JSONException e)
		    {

			}
		}
		
		return ret;
	}
	
	private void _processEvent( String tag, JSONObject parameters, boolean incPageViewCount )
	{
		// Without a tag name, nothing is logged and no page view is counted, even if
		// incPageViewCount is true.
		if ( tag == null )
			return;
		
		if ( parameters != null )
		{
			Map<String, String> paramsWithStringValues = _stringify(parameters);
			
			MMFlurryHelper.logEvent( tag, paramsWithStringValues );
		}
		else
			MMFlurryHelper.logEvent( tag );
		
		if ( incPageViewCount )
			MMFlurryHelper.onPageView();
	}
	
	/**
	 * Missing fields are filled from the exception: the id defaults to "0", the message to the
	 * exception's message, and the class to the cause's toString, or to the class name when there
	 * is no cause. A null exception reports nothing. Exceptions built by _getExceptionFromJson
	 * have no cause, so execute reports them as "java.lang.Exception".
	 */
	private void _processError( String errId, String message, String errClass, Exception exc )
	{
		if ( exc == null )
			return;
		
		if ( errId == null )
			errId = "0";
		
		if ( message == null )
			message = exc.getMessage();
		
		if ( errClass == null )
			errClass = exc.getCause() != null ? exc.getCause().toString() : exc.getClass().getName();
		
		MMFlurryHelper.onError( errId, message, errClass );
	}
	
	/**
	 * Same defaults as the Exception overload. An Error from _getErrorFromJson has no cause, so
	 * its class is reported as "java.lang.Error".
	 */
	private void _processError( String errId, String message, String errClass, Error err )
	{
		if ( err == null )
			return;
		
		if ( errId == null )
			errId = "0";
		
		if ( message == null )
			message = err.getMessage();
		
		if ( errClass == null )
			errClass = err.getCause() != null ? err.getCause().toString() : err.getClass().getName();
		
		MMFlurryHelper.onError( errId, message, errClass );
	}

	
	// dob is expected as "MM?dd?yyyy"
	private int _age ( String dob )
	{
		int yearDOB = Integer.parseInt(dob.substring(6, 10));
		int monthDOB = Integer.parseInt(dob.substring(0, 2));
		int dayDOB = Integer.parseInt(dob.substring(3, 5));
		
		// The current date is read three times in the default time zone, using a separate Date
		// each time.
		int thisYear = Integer.parseInt(new SimpleDateFormat("yyyy", Locale.getDefault()).format(new Date()));
		int thisMonth = Integer.parseInt(new SimpleDateFormat("MM", Locale.getDefault()).format(new Date()));
		int thisDay = Integer.parseInt(new SimpleDateFormat("dd", Locale.getDefault()).format(new Date()));
		
		int age = thisYear - yearDOB;
		
		if (thisMonth < monthDOB) age--;
		if (thisMonth == monthDOB && thisDay < dayDOB) age--;
		
		return age;
	}

	@Override
	public void execute(IEvent evt)
	{
		JSONObject js = ((JsonEvent)evt).json();
		MilLog.Debug( "CmdSendStatTag.execute", js.toString() );
		
		String					sType = null;

		try
		{
			sType = js.getString("tagType");
		}
		catch(JSONException e)
		{
			MilLog.Error( "CmdSendStatTag.execute", "json error: " + e.getMessage() );
			return;
		}
		
		if ( sType.equals(kTagTypeEventDemographics) )
		{
			String uid = null, dob = null, gender = null, version = null;
			// NaN means "not given". The location is set only when both coordinates were read.
			Float lon = Float.NaN;
			Float lat = Float.NaN;
			// A read error stops further reads, but the fields already read are still applied
			// below.
			try
			{
				if ( js.has("uid") )
					uid = js.getString("uid");
				
				if ( js.has("birthDate") )
					dob = js.getString("birthDate");
				
				if ( js.has("gender") )
					gender = js.getString("gender");
				
				if ( js.has("appVersion") )
					version = js.getString("appVersion");
				
				if ( js.has("lon") )
					lon = (float) js.getDouble("lon");
				
				if ( js.has("lat") )
					lat = (float) js.getDouble("lat");
			}
			catch(JSONException e)
			{
			}
			
			if( version != null )
				MMFlurryHelper.setVersionName(version);
			if( uid != null )
				MMFlurryHelper.setUserId(uid);
			if( dob != null )
				MMFlurryHelper.setAge(_age(dob));
			if( gender != null )
			{
				// Matching ignores case. "female" maps to 0 and "male" to 1; any other value sets
				// no gender.
				if(gender.toLowerCase(Locale.US).equals("female"))
					MMFlurryHelper.setGender((byte) 0);
					
				if(gender.toLowerCase(Locale.US).equals("male"))
					MMFlurryHelper.setGender((byte) 1);
			}
			if( !lon.isNaN() && !lat.isNaN() )
				MMFlurryHelper.setLocation(lat, lon);
			
		}
		else 
		{			
			boolean				bIncPageViewCount		= false;
			String				sTagName				= null;
			JSONObject			oParams					= null;
			Exception			eError					= null;
			JSONObject			oException				= null;
			Error				eerror					= null;
			JSONObject			oerror					= null;
			String				serrorName				= null;
			String				serrorMessage			= null;
			
			try
			{
				if ( js.has("incPageViewCount") )
					bIncPageViewCount = js.getBoolean("incPageViewCount");
				
				if ( js.has("tag") )
					sTagName = js.getString("tag");
				
				if ( js.has("params") )
					oParams = js.getJSONObject("params");
				
				if ( js.has("exception") )
					oException = js.getJSONObject("exception");
				
				if ( js.has("error") )
					oerror = js.getJSONObject("error");
				
				if ( js.has("errorName") )
					serrorName = js.getString("errorName");
				
				if ( js.has("errorMessage") )
					serrorMessage = js.getString("errorMessage");
			}
			catch(Exception e)
			{
				MilLog.Error( "CmdSendStatTag.execute", "json error: " + e.getMessage() );
			}
			
			if ( oException != null )
				eError = this._getExceptionFromJson( oException );
			
			if ( oerror != null )
				eerror = this._getErrorFromJson( oerror );
			
			if		( sType.equals(kTagTypeEvent))						this._processEvent( sTagName, oParams, bIncPageViewCount );
			else if	( sType.equals(kTagTypeEventError) )
			{
				// A rebuilt exception takes precedence over a rebuilt error. If neither could be
				// built, the Error overload receives null and nothing is reported.
				if ( eError != null )
					this._processError( serrorName, serrorMessage, null, eError );
				else
					this._processError( serrorName, serrorMessage, null, eerror );
				
			}
		}
		
	}
	
	/**
	 * The message is built from "name" and "reason": "name - reason" when both are present, the
	 * one present otherwise. With neither, or a null object, the result is null.
	 */
	private Exception _getExceptionFromJson( JSONObject oExc )
	{
		Exception exception = null;
		
		if ( oExc == null )
			return null;
		
		String exceptionName = null;
		String exceptionReason = null;
		
		try
		{
			if ( oExc.has("name") )
				exceptionName = oExc.getString("name");
			
			if ( oExc.has("reason") )
				exceptionReason = oExc.getString("reason");
		}
		catch (Exception e) {}
		
		if ( exceptionName != null || exceptionReason != null )
		{
			String finalException = null;
			
			if ( exceptionName == null )
				finalException = exceptionReason;
			
			else if ( exceptionReason == null )
				finalException = exceptionName;
			
			else
				finalException = exceptionName + " - " + exceptionReason;
			
			exception = new Exception( finalException );
		}

		return exception;
	}
	
	/**
	 * A code of -1 means no code was given, and any negative code is treated the same. For
	 * example, {"name":"Timeout","code":5} gives "Timeout - 5", {"code":5} gives "5", and
	 * {"code":-3} gives null.
	 */
	private Error _getErrorFromJson( JSONObject oErr )
	{
		Error error = null;
		
		if ( oErr == null )
			return null;
		
		String errorName = null;
		int errorCode = -1;
		
		try
		{
			if ( oErr.has("name") )
				errorName = oErr.getString("name");
			
			if ( oErr.has("code") )
				errorCode = oErr.getInt("code");
		}
		catch (Exception e) {}
		
		if ( errorName != null || errorCode >= 0 )
		{
			String finalError = null;
			
			if ( errorName == null )
				finalError = String.valueOf(errorCode);
			
			else if ( errorCode < 0 )
				finalError = errorName;
			
			else
				finalError = errorName + " - " + errorCode;
			
			error = new Error( finalError );
		}

		return error;
	}
}
