/*
 * Event raised by MilUnityActivity, at present only for orientation changes; getActivity returns
 * the event source as a MilUnityActivity.
 */
package com.lanretro.fw.events;

import com.lanretro.fw.controller.MilUnityActivity;

//=================================================================================================
public class MilUnityActivityEvent extends BasicEvent
//=================================================================================================
{
	public final static String ON_SCREEN_ORIENTATION_CHANGED = "ON_SCREEN_ORIENTATION_CHANGED";

	public MilUnityActivityEvent(String type)
	{
		super(type);
	}

	public MilUnityActivity getActivity()
	{
		// Throws ClassCastException if the source is some other type, and returns null if no
		// source was set.
		return (MilUnityActivity)this.getSource();
	}
}
