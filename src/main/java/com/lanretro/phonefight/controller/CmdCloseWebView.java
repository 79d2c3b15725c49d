/*
 * Unity command that, on the UI thread, removes the first MilWebView found in the web view layout
 * of the current PhoneFightActivity.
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

public class CmdCloseWebView implements ICommand {

	@Override
	public void execute(IEvent event) {
		MilLog.Debug("CmdCloseWebView.execute", "");
		
		final MilUnityActivity cua = MilUnityActivity.currentActivity;
		// Without a current activity there is nothing to close, so the command returns. Otherwise
		// the activity is cast to PhoneFightActivity.
		if (null == cua)
			return;
		final PhoneFightActivity pfa = (PhoneFightActivity) cua;
		
		pfa.runOnUiThread(new Runnable() {
			public void run() {
				MilWebView mwv = null;
				LinearLayout ll = pfa.getLayoutWithID(MMUtils.LAYOUT_KEY_WEBVIEW);
				View child;
				int childCount = ll.getChildCount();
				for (int i = 0 ; i < childCount ; i++) {
					child = ll.getChildAt(i);
					if (child instanceof MilWebView) {
						mwv = (MilWebView) child;
						break;
					}
				}
				// Only the first MilWebView child is removed; if the layout holds none, nothing
				// happens.
				if (null != mwv)
					mwv.removeFromSuperView();
			}
		});
		
	}

}
