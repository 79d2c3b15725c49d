package com.facebook.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.facebook.FacebookException;
import com.facebook.Session;

/**
 * Stand-in for the Facebook Android SDK's LoginButton: a Button whose click listener opens a new
 * active Session for the local user, with its error listener.
 */
public class LoginButton extends Button {

	public interface OnErrorListener {
		void onError(FacebookException error);
	}

	private final View.OnClickListener _loginClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Session.openActiveSession();
		}
	};
	private OnErrorListener _onErrorListener;

	public LoginButton(Context context) {
		super(context);
		setOnClickListener(_loginClickListener);
	}

	public void setOnErrorListener(OnErrorListener onErrorListener) {
		_onErrorListener = onErrorListener;
	}

	public View.OnClickListener getLoginClickListener() {
		return _loginClickListener;
	}
}
