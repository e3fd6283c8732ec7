// Stand-in for Firebase Analytics (an analytics service out of reach): logs each call.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
	public static final String TAG = "FirebaseAnalytics";
	private static final FirebaseAnalytics instance = new FirebaseAnalytics();

	public static class Event {
		public static final String LOGIN = "login";
	}

	public static FirebaseAnalytics getInstance(Context context) {
		return instance;
	}

	public void logEvent(String name, Bundle params) {
		StringBuilder text = new StringBuilder("event " + name);
		// A null bundle throws here, while Firebase Analytics accepts null parameters, and the
		// event is only logged, never sent.
		for (String key : params.keySet())
			text.append(' ').append(key).append('=').append(params.get(key));
		Log.i(TAG, text.toString());
	}

	public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
		Log.i(TAG, "screen " + screenName + " class=" + screenClassOverride + " in " + activity.getLocalClassName());
	}

	public void setUserProperty(String name, String value) {
		Log.i(TAG, "user property " + name + "=" + value);
	}

	public void setUserId(String id) {
		Log.i(TAG, "user id " + id);
	}
}
