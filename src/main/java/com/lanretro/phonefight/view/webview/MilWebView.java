/*
 * A WebView that keeps its own URL history so in-app pages can be stepped back through by
 * custom-scheme links, appends a query parameter to in-app URLs, covers the page with a spinner
 * while it loads, and hands other URLs to MMUtils. History outlives each instance through the
 * activity: removeFromSuperView saves a copy, and building with a null URL restores it and reloads
 * its last page. setUrl is the single navigation entry point, and the client routes link clicks
 * into it and tears the view down on load errors. The last history entry is the page currently
 * shown.
 */
package com.lanretro.phonefight.view.webview;

import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.lanretro.fw.controller.MilUnityActivity;
import com.lanretro.phonefight.PhoneFightActivity;
import com.lanretro.phonefight.conf.MMUtils;

import java.util.ArrayList;

public class MilWebView extends WebView {

	private PFWebviewClient _client;
	private String _sUrlCurrent;
	private String _paramToMilCom;
	private ArrayList<String> _aHistory;

	private FrameLayout _fl;
	private ProgressBar _pb;

	public MilWebView(Context context, String url) {
		super(context);

		PhoneFightActivity pfa = (PhoneFightActivity) MilUnityActivity.currentActivity;
		
		String version = "1.0";
		String v = pfa.getAppVersionNameFormated();
		
		if (v != null) {
			version = v;
		}
		
		// Query string added to in-app URLs; the version falls back to "1.0" when the activity
		// gives none.
		_paramToMilCom = "inapp=1&version=" + version;

		if (url == null) {
			ArrayList<String> rec = pfa.getWebviewHistory();
			_aHistory = (rec == null) ? new ArrayList<String>() : new ArrayList<String>(rec);
			if (_aHistory.size() > 0) {
				// Duplicates the last entry because the back step in setUrl(null) pops two entries
				// and re-adds one: [A,B] becomes [A,B,B] and ends as [A,B] showing B.
				_aHistory.add(_aHistory.get(_aHistory.size() - 1));
			}
		}

		_client = new PFWebviewClient();
		setWebViewClient(_client);

		// With a null url and no saved history this returns false and nothing loads.
		setUrl(url);
	}
	
	public MilWebView(Context context) {
		this(context, null);
	}

	public void removeFromSuperView() {
		PhoneFightActivity pfa = (PhoneFightActivity) MilUnityActivity.currentActivity;
		// Saved before the history field is cleared below.
		pfa.setWebviewHistory((_aHistory == null) ? null : new ArrayList<String>(_aHistory));
		
		setWebViewClient(null);
		_removeLoader();
		_sUrlCurrent = null;
		_aHistory = null;
		_paramToMilCom = null;
		
		ViewParent parent = getParent();
		if (parent != null) {
			((ViewGroup) parent).removeView(this);
		}
	}

	public boolean setUrl(String url) {
		return setUrl(url, false, false);
	}

	/**
	 * A null url means step back; resetHistory first trims history to its first two entries when
	 * keepFirstPage is set, or drops it otherwise. Returns false only when stepping back with
	 * fewer than two entries; a URL handed to MMUtils still returns true.
	 */
	public boolean setUrl(String url, boolean resetHistory, boolean keepFirstPage) {
		boolean result = true;
		String myUrl = null;
		if (resetHistory) {
			if (keepFirstPage && _aHistory != null) {
				// e.g. [A,B,C,D] becomes [A,B], so the following step back lands on A.
				while (_aHistory.size() > 2) {
					_aHistory.remove(_aHistory.size() - 1);
				}
			} else {
				_aHistory = null;
			}
		}
		
		if (url == null) {
			// Stepping back needs the current page plus one before it.
			if (_aHistory == null || _aHistory.size() < 2) {
				return false;
			}
			// remove current url
			_aHistory.remove(_aHistory.size() - 1);
			// get prev url
			myUrl = _aHistory.get(_aHistory.size() - 1);
			// remove prev url (note: it will be added with the navigation)
			_aHistory.remove(_aHistory.size() - 1);
		}
		
		if (myUrl == null) {
			myUrl = url;
		}
		
		if (_aHistory == null) {
			_aHistory = new ArrayList<String>();
		}
		
		// The first URL of an instance is always loaded here; later URLs that are not in-app go to
		// MMUtils without entering the history.
		if (_sUrlCurrent == null || _isInAppUrl(myUrl)) {
			_aHistory.add(myUrl);
			_sUrlCurrent = _formatUrlInApp(myUrl);
			_showLoader();
			loadUrl(_sUrlCurrent);
		} else {
			MMUtils.HandleUrl(myUrl);
		}

		return result;
	}

	private void _showLoader() {
		_removeLoader();
		_pb = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleInverse);
		_pb.setIndeterminate(true);
		_fl = new FrameLayout(getContext());
		LinearLayout.LayoutParams lpFl = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(_fl, lpFl);
		FrameLayout.LayoutParams lpPb = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpPb.gravity = Gravity.CENTER;
		_fl.addView(_pb, lpPb);
		// Scrolls to the origin, where the overlay frame is added.
		scrollTo(0, 0);
		setOnTouchListener(new OnTouchListener() {    	
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consumes move events so the page can't be scrolled while loading; other events
				// still reach the WebView.
				return event.getAction() == MotionEvent.ACTION_MOVE;
			}
		});
	}
	
	private void _removeLoader() {
		// A non-null _pb marks the overlay as present; _fl is always set together with it.
		if (_pb != null) {
			_fl.removeAllViews();
			removeView(_fl);
			setOnTouchListener(null);
			_pb = null;
			_fl = null;
		}
	}

	private String _formatUrlInApp(String url) {
		// Adds the parameter with "&" if a query already exists, else "?", and skips URLs that
		// already hold it, e.g. /p?a=1 becomes /p?a=1&inapp=1&version=1.0.
		return _isInAppUrl(url) && ! url.contains(_paramToMilCom) ? (url + (url.contains("?") ? "&" : "?") + _paramToMilCom) : url;
	}

	private boolean _isInAppUrl(String url) {
		// The portal's own host or one of its subdomains, wherever else the name stands.
		String host = Uri.parse(url).getHost();
		// A null host, as from a relative or malformed URL, counts as not in-app.
		return host != null && (host.equals("game-portal.example") || host.endsWith(".game-portal.example"));
	}
	
	private class PFWebviewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			((MilWebView) view)._removeLoader();
			super.onPageFinished(view, url);
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Reports the failure, then tears the view down, which also saves its history.
			MMUtils.SendNativeErrorToUnity("INT_ERR_ID__WEBVIEW_CONTENT_UNAVAILABLE");
			((MilWebView) view).removeFromSuperView();
		}

		@Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean handled = true;
            MilWebView mwv = (MilWebView) view;

		    if (MMUtils.IsUrlForMobiMaster(url)) {
		        String kCloseLeaderBoard = MMUtils.GetLanretroUrlScheme() + "://closeLeaderBoard";
		        if (url.startsWith(MMUtils.GetLanretroUrlScheme() + "://WebViewNav")) {
		        	// WebViewNavReset trims history to its first two pages before stepping back;
		        	// if the step fails the link is treated as closeLeaderBoard.
		        	boolean isReset = url.contains("WebViewNavReset");
		        	if (mwv.setUrl(null, isReset, isReset)) {
		        		return handled;
		        	}
		        	url = kCloseLeaderBoard;
		        }
		        // closeLeaderBoard resets history without keeping a first page, so its back step
		        // always fails and it goes to Unity; other close links go to Unity only if
		        // stepping back fails, and non-close links always do.
		        if (!url.startsWith(MMUtils.GetLanretroUrlScheme() + "://close") || !mwv.setUrl(null, url.startsWith(kCloseLeaderBoard), false)) {
		        	MMUtils.SendUrlToUnity(url, true);
		        }
		    } else {
		        // Only plain http links are intercepted: in-app ones go through setUrl to keep
		        // history and the parameter, others go to MMUtils.
		        if (url.startsWith("http://")) {
		        	if (! mwv._isInAppUrl(url)) {
			            MMUtils.HandleUrl(url);
		        	} else {
		        		mwv.setUrl(url);
		        	}
		        } else {
		            handled = super.shouldOverrideUrlLoading(view, url);
		        }
		    }

		    return handled;
		}
	}
}
