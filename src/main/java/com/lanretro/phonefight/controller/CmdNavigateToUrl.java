/*
 * Opens a URL named in a JSON event. It reads the required "url" and the optional
 * "resetNavHistory" and "directOut" flags, both false by default. Then, on the UI thread of the
 * current activity, it does one of three things: reuses the first MilWebView in the web-view
 * layout, hands the URL to the device browser, or adds a new MilWebView inset by the top and
 * bottom bar heights. Nothing happens when no activity is current.
 */
package com.lanretro.phonefight.controller;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;

import com.lanretro.fw.controller.ICommand;
import com.lanretro.fw.controller.MilUnityActivity;
import com.lanretro.fw.events.IEvent;
import com.lanretro.fw.events.JsonEvent;
import com.lanretro.fw.utils.MilLog;
import com.lanretro.phonefight.PhoneFightActivity;
import com.lanretro.phonefight.conf.MMUtils;
import com.lanretro.phonefight.view.webview.MilWebView;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdNavigateToUrl implements ICommand
{
	@Override
	public void execute(IEvent evt)
	{
		JSONObject js = ((JsonEvent)evt).json();
		MilLog.Debug( "CmdNavigateToUrl.execute", js.toString() );

		String				surl			= null;
		boolean				bResetHistory	= false;
		boolean				bDirectOut		= false;

		try
		{
			surl = js.getString("url");

			if ( js.has("resetNavHistory") )
				bResetHistory = js.getBoolean("resetNavHistory");
			
			if ( js.has("directOut") )
				bDirectOut = js.getBoolean("directOut");
		}
		catch(JSONException e)
		{
			MilLog.Error( "CmdNavigateToUrl.execute", "json error: " + e.getMessage() );
			return;
		}
		
		MilUnityActivity mua = MilUnityActivity.currentActivity;
		if ( mua != null )
		{
			// The cast requires the current activity to be a PhoneFightActivity; any other
			// activity type throws ClassCastException here.
			final PhoneFightActivity	pfa = (PhoneFightActivity)mua;
			// These final copies let the anonymous Runnable capture values that were assigned
			// inside the try block.
			final String				surlF = surl;
			final boolean				bResetHistoryF = bResetHistory;
			final boolean				bDirectOutF = bDirectOut;
			
			pfa.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					MilWebView mwv = null;

					LinearLayout ll = pfa.getLayoutWithID( MMUtils.LAYOUT_KEY_WEBVIEW );
					int childCount = ll.getChildCount();
					// Only the first MilWebView child is used; any later ones are ignored.
					for ( int i = 0; i < childCount; ++i )
					{
						View child = ll.getChildAt( i );
						if ( child instanceof MilWebView )
						{
							mwv = (MilWebView)child;
							break;
						}
					}

					// An existing web view always wins, so directOut is only consulted when none
					// is found; the third setUrl argument is always false here.
					if ( mwv != null )
						mwv.setUrl( surlF, bResetHistoryF, false );
					else
					{
						if( bDirectOutF )
						{
							Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(surlF));
							pfa.startActivity(browserIntent);
						}
						else
						{
							mwv = new MilWebView( pfa, surlF );
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT );
							// Bar heights are floored to whole pixels, so 48.7 becomes 48. The new
							// view then fills the layout between the two bars.
							lp.setMargins( 0, (int)Math.floor( pfa.getTopBarHeight() ), 0, (int)Math.floor( pfa.getBottomBarHeight() ) );
							ll.addView( mwv, lp );
						}
					}
				}
			});
		}
	}

}
