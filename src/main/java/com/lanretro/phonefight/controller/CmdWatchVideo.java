/*
 * Picks a video provider for a hook named in a JSON event. The required "sortedRevenueTypes" array
 * lists provider names in priority order, and each recognised name becomes a revenue model. The
 * first model that reports a video for the required "hook" shows it, receiving the whole payload.
 * When no model has one, the Flurry model tells Unity there are no more videos.
 */
package com.lanretro.phonefight.controller;

import com.lanretro.fw.controller.ICommand;
import com.lanretro.fw.events.IEvent;
import com.lanretro.fw.events.JsonEvent;
import com.lanretro.fw.utils.MilLog;
import com.lanretro.phonefight.model.revenue.video.BasicVideoRevenueModel;
import com.lanretro.phonefight.model.revenue.video.FlurryVideoRevenueModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CmdWatchVideo implements ICommand
{
	/**
	 * Stored on the instance, so it holds the hook from the last execute call.
	 */
	private String			sHook		= null;
	
	/**
	 * The only provider name recognised; other entries in the array are skipped.
	 */
	private static final String kRevenueTypeFlurry							= "flurry";
	
	@Override
	public void execute(IEvent evt)
	{
		JSONObject js = ((JsonEvent)evt).json();
		MilLog.Debug( "CmdWatchVideo.execute", js.toString() );
		
		
		ArrayList<BasicVideoRevenueModel> sortedRevenueModels		= new ArrayList<BasicVideoRevenueModel>();
		// Runs parallel to sortedRevenueModels: entry i holds the virtual-currency mode set on
		// model i before it is asked for a video. Every recognised entry adds FALSE.
		ArrayList<Boolean>				  sortedRevenueModelsTypes	= new ArrayList<Boolean>();
		
		try
		{
			JSONArray sortedRevenueTypes = js.getJSONArray("sortedRevenueTypes");
			int typesCount = sortedRevenueTypes.length();
			for ( int i = 0; i < typesCount; ++i )
			{
				// Repeated "flurry" entries add the same instance again.
				if ( sortedRevenueTypes.getString( i ).equals( kRevenueTypeFlurry ) )
				{
					sortedRevenueModels.add( FlurryVideoRevenueModel.getInstance() );
					sortedRevenueModelsTypes.add( Boolean.FALSE );
				}
			}
			
			// The hook is read after the array, so a missing hook stops the command even when the
			// array was read.
			sHook = js.getString("hook");
		}
		catch(JSONException e)
		{
			MilLog.Error( "CmdWatchVideo.execute", "json error: " + e.getMessage() );
			return;
		}
		
		BasicVideoRevenueModel	mRevenue				= null;

		Boolean					isPartnerVCType			= false;
		
		for ( int i = 0; i < sortedRevenueModels.size(); ++i )
		{
			BasicVideoRevenueModel		m					= sortedRevenueModels.get(i);
			isPartnerVCType								= sortedRevenueModelsTypes.get(i);
			
			// The mode is set before hasVideo, so the query runs under that model's mode.
			m.setRevenueVirtualCurrencyMode( isPartnerVCType );
			
			if ( m.hasVideo(sHook) )
			{
				mRevenue = m;
				break;
			}
		}
		
		// This branch is also taken when the array is empty or holds no recognised names.
		if ( mRevenue == null )
			FlurryVideoRevenueModel.getInstance().sendToUnityNoMoreVideo();
		else
			mRevenue.showVideo( sHook, js );
	}
}
