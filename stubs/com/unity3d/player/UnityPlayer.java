// Stand-in for Unity's player (an engine that can't run here): a plain View that records what the
// SDK hands it and logs each message the game receives.
package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.Log;
import android.view.InputEvent;
import android.view.View;

/**
 * Each call here only logs and injectEvent always returns true; Unity's player instead passes each
 * to the running engine.
 */
public class UnityPlayer extends View {
	public static final String TAG = "UnityPlayer";
	public static Activity currentActivity;

	public UnityPlayer(Activity activity) {
		super(activity);
		currentActivity = activity;
		setFocusable(true);
	}

	/** Delivers a message to the game: logged as "gameObject.method: message". */
	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i(TAG, gameObject + "." + method + ": " + message);
	}

	public void quit() {
		Log.d(TAG, "quit");
	}

	public void pause() {
		Log.d(TAG, "pause");
	}

	public void resume() {
		Log.d(TAG, "resume");
	}

	public void configurationChanged(Configuration configuration) {
		Log.d(TAG, "configurationChanged " + configuration.orientation);
	}

	public void windowFocusChanged(boolean hasFocus) {
		Log.d(TAG, "windowFocusChanged " + hasFocus);
	}

	public boolean injectEvent(InputEvent event) {
		Log.d(TAG, "injectEvent " + event);
		return true;
	}
}
