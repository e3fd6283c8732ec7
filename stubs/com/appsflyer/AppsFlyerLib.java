// Stand-in for AppsFlyer's AppsFlyerLib (ad attribution, a service out of reach): logs the start
// and each event with its values and the customer id.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {
	public static final String TAG = "AppsFlyer";
	private static final AppsFlyerLib instance = new AppsFlyerLib();
	private String customerUserId;

	public static AppsFlyerLib getInstance() {
		return instance;
	}

	public void start(Context context, String devKey) {
		Log.i(TAG, "start " + context.getPackageName() + " key=" + devKey);
	}

	public void setCustomerUserId(String id) {
		customerUserId = id;
	}

	/**
	 * Only logs, while the real AppsFlyerLib sends the event to AppsFlyer's servers.
	 */
	public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
		Log.i(TAG, "event " + eventName + " " + eventValues + " customer=" + customerUserId);
	}
}
