/*
 * Wraps a Flurry ad callback as an event: the callback kind and the ad space name go to the
 * StringEvent constructor, and an optional FlurryAdType is kept alongside them.
 */
package com.lanretro.phonefight.events;

import com.flurry.android.FlurryAdType;
import com.lanretro.fw.events.StringEvent;

/**
 * Encapsulate info about Flurry callbacks.
 * Currently only ad_type is an added information.
 */
public class MilFlurryAdEvent extends StringEvent
{
	/**
	 * Callback kinds, passed as the event type string.
	 */
	public static final String ON_APP_EXIT = "ON_APP_EXIT";
	public static final String ON_RENDER_FAILED = "ON_RENDER_FAILED";
	public static final String ON_SPACE_DID_RECEIVE_AD = "ON_SPACE_DID_RECEIVE_AD";
	public static final String ON_SPACE_DID_FAIL_TO_RECEIVE_AD = "ON_SPACE_DID_FAIL_TO_RECEIVE_AD";
	public static final String ON_AD_CLOSED = "ON_AD_CLOSED";
	public static final String ON_AD_OPENED = "ON_AD_OPENED";
	public static final String ON_AD_CLICKED = "ON_AD_CLICKED";
	public static final String ON_ASK_IF_SHOULD_DISPLAY_AD = "ON_ASK_IF_SHOULD_DISPLAY_AD";
	
	public MilFlurryAdEvent(String sType, String sSpaceName)
	{
		// Events built without an ad type carry null for it.
		this(sType, sSpaceName, null);
	}
	
	public MilFlurryAdEvent(String sType, String sSpaceName, FlurryAdType flurryAdType)
	{
		super(sType, sSpaceName);
		// The ad type is set after the superclass constructor runs, so it may still be null here.
		flurryAdType(flurryAdType);
	}
	
	//---
	//flurryAdType
	private FlurryAdType _flurryAdType;
	public FlurryAdType flurryAdType() { return _flurryAdType; }
	public void flurryAdType(FlurryAdType s) { _flurryAdType = s; }
}
