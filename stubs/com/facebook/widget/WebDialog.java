package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.Session;

/**
 * Stand-in for the Facebook Android SDK's WebDialog: showing the feed dialog stands for the user
 * posting the story. On the main thread, the listener gets values with a new "post_id" when the
 * session is open, else a FacebookException.
 */
public class WebDialog {

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	public static class FeedDialogBuilder {
		private final Session _session;
		private OnCompleteListener _listener;

		public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
			_session = session;
		}

		public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			_listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(_session, _listener);
		}
	}

	private final Session _session;
	private final OnCompleteListener _listener;

	private WebDialog(Session session, OnCompleteListener listener) {
		_session = session;
		_listener = listener;
	}

	public void show() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (_listener == null)
					return;
				if (_session != null && _session.isOpened()) {
					Bundle values = new Bundle();
					values.putString("post_id", _session.postStory());
					_listener.onComplete(values, null);
				} else {
					_listener.onComplete(null, new FacebookException("No open session"));
				}
			}
		});
	}
}
