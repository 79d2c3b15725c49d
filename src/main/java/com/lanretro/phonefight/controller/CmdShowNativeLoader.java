/*
 * Shows the native loading view of the current activity, on its UI thread. If the native-loader
 * layout already has a LoadingUIC, the first one found relaunches its message. Otherwise a new one
 * is added to fill the layout, so repeated calls reuse one loader instead of stacking several. The
 * event is not read, and nothing happens without a current activity.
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
import com.lanretro.phonefight.view.loader.LoadingUIC;

public class CmdShowNativeLoader implements ICommand
{
	@Override
	public void execute(IEvent evt)
	{
		MilLog.Debug("CmdShowNativeLoader.execute", " - " );
		
		MilUnityActivity mua = MilUnityActivity.currentActivity;
		if ( mua != null )
		{
			final PhoneFightActivity pfa = (PhoneFightActivity)mua;
			
			pfa.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					LoadingUIC luic = null;
					
					LinearLayout ll = pfa.getLayoutWithID( MMUtils.LAYOUT_KEY_NATIVE_LOADER );
					int childCount = ll.getChildCount();
					for ( int i = 0; i < childCount; ++i )
					{
						View child = ll.getChildAt( i );
						if ( child instanceof LoadingUIC )
						{
							luic = (LoadingUIC)child;
							break;
						}
					}
					
					if ( luic != null )
						luic.relaunchMessage();
					else
					{
						luic = new LoadingUIC( pfa );
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT );
						// Unlike the web view, the loader is not inset by the bar heights; all its
						// margins are zero.
						lp.setMargins( 0, 0, 0, 0 );
						ll.addView( luic, lp );
					}
				}
			});
		}
		
	}
}
