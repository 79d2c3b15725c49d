/*
 * Makes sure a MilWebView exists in the web-view layout of the current activity, without loading
 * any URL. On the UI thread it looks for a MilWebView child and, if there is none, adds one built
 * from the activity alone. The new view fills the layout minus the top and bottom bar heights. The
 * event payload is never read, and nothing happens when no activity is current.
 */
package com.lanretro.phonefight.controller;

import android.view.View;
import android.widget.LinearLayout;

import com.lanretro.fw.controller.ICommand;
import com.lanretro.fw.controller.MilUnityActivity;
import com.lanretro.fw.events.IEvent;
import com.lanretro.fw.utils.MilLog;
import com.lanretro.phonefight.PhoneFightActivity;
import com.lanretro.phonefight.conf.MMUtils;
import com.lanretro.phonefight.view.webview.MilWebView;

public class CmdReloadWebViewHistory implements ICommand
{
	@Override
	public void execute(IEvent evt)
	{
		MilLog.Debug( "CmdReloadWebViewHistory.execute", "");
		
		MilUnityActivity mua = MilUnityActivity.currentActivity;
		if ( mua != null )
		{
			final PhoneFightActivity pfa = (PhoneFightActivity)mua;
			
			pfa.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					MilWebView mwv = null;

					LinearLayout ll = pfa.getLayoutWithID( MMUtils.LAYOUT_KEY_WEBVIEW );
					int childCount = ll.getChildCount();
					for ( int i = 0; i < childCount; ++i )
					{
						View child = ll.getChildAt( i );
						if ( child instanceof MilWebView )
						{
							mwv = (MilWebView)child;
							break;
						}
					}

					// An existing web view is left as it is. Because the check and the add both
					// run on the UI thread, repeated calls add only one view.
					if ( mwv == null )
					{
						mwv = new MilWebView( pfa );
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT );
						lp.setMargins( 0, (int)Math.floor( pfa.getTopBarHeight() ), 0, (int)Math.floor( pfa.getBottomBarHeight() ) );
						ll.addView( mwv, lp );
					}
				}
			});
		}
	}

}
