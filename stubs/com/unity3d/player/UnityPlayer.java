package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for the Unity engine's player: a message for the game is written as one log line,
 * tag "Unity", "<gameObject>.<method> <message>", which is what the engine would hand the game.
 */
public class UnityPlayer {

	public static final String TAG = "Unity";

	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i(TAG, gameObject + "." + method + " " + message);
	}

	private UnityPlayer() {
	}
}
