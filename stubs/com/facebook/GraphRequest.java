// Stand-in for the Facebook SDK's GraphRequest: a "me" request answers the token's user (the id,
// name and email that the login gave), limited to the requested fields.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private final AccessToken accessToken;
	private final GraphJSONObjectCallback callback;
	private Bundle parameters = new Bundle();

	private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		this.accessToken = accessToken;
		this.callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, callback);
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				JSONObject me = null;
				// Answered from the token itself with no network call, and a token other than the
				// current one gets a null object. The Facebook SDK queries the Graph API instead.
				if (accessToken != null && accessToken == AccessToken.getCurrentAccessToken()) {
					me = new JSONObject();
					String fields = parameters.getString("fields", "id,name");
					try {
						for (String field : fields.split(",")) {
							if (field.equals("id"))
								me.put("id", accessToken.userId);
							else if (field.equals("name"))
								me.put("name", accessToken.name);
							else if (field.equals("email"))
								me.put("email", accessToken.email);
						}
					} catch (JSONException e) {
						me = null;
					}
				}
				callback.onCompleted(me, new GraphResponse(me));
			}
		});
	}
}
