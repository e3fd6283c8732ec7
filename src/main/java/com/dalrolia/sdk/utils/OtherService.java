/*
 * Reports one app-open event for the signed-in player. It builds a form body from the saved token,
 * the game id, the device id and the game's server, role id and role name, then posts it
 * asynchronously to the ID server's tracking path and logs the result either way. The token must
 * already be saved, or an empty token is sent.
 */
package com.dalrolia.sdk.utils;

import android.content.Context;
import android.util.Log;

import com.dalrolia.sdk.asyntasks.AsyncTaskEntry;
import com.dalrolia.sdk.asyntasks.AsyncTaskEntryDelegate;

/** Sends the app-open record of the signed-in player to the ID server. */
public class OtherService {
	/**
	 * Kept so preferences and the device id are read when the event is sent, not when the object
	 * is built.
	 */
	private Context mContext;

	public OtherService(Context context) {
		mContext = context;
	}

	public void gosuTrackingAppOpen(String serverId, String roleId, String roleName) {
		// The callbacks only log; nothing is retried and nothing is reported to the game.
		AsyncTaskEntry async = new AsyncTaskEntry(new AsyncTaskEntryDelegate() {
			@Override
			public void onStart(int placeID) {
			}

			@Override
			public void onSuccess(int placeID, String result) {
				Log.d("OtherService", "App open tracked: " + result);
			}

			@Override
			public void onFailure(int placeID, String err) {
				Log.e("OtherService", "App open not tracked: " + err);
			}
		});
		// Every value goes through encode, so a role name containing spaces or '&' stays a single
		// field.
		String params = GosuSDKUtils.getParamRefreshToken(mContext)
				+ "&device_id=" + GosuSDKUtils.encode(GosuSDKUtils.getDeviceId(mContext))
				+ "&server_id=" + GosuSDKUtils.encode(serverId)
				+ "&role_id=" + GosuSDKUtils.encode(roleId)
				+ "&role_name=" + GosuSDKUtils.encode(roleName);
		async.executePost(0, GosuSDKConstant.id_server + "/tracking/appopen?", params);
	}
}
