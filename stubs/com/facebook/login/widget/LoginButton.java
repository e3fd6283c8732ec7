// Stand-in for the Facebook SDK's LoginButton: a click starts Facebook's login activity for result.
// A RESULT_OK result carries the user's "id", "name" and "email" extras and sets the current token.
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class LoginButton extends Button {
	public static final String ACTION_LOGIN = "com.facebook.LOGIN";
	private List<String> permissions = new ArrayList<String>();
	private String authType = "";

	public LoginButton(Context context) {
		super(context);
	}

	public void setPermissions(List<String> permissions) {
		this.permissions = permissions;
	}

	public void setAuthType(String authType) {
		this.authType = authType;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
		callbackManager.registerCallback(CallbackManager.LOGIN_REQUEST_CODE, new CallbackManager.Callback() {
			@Override
			public void onActivityResult(int resultCode, final Intent data) {
				CallbackManager.dispatchResult(resultCode, data, callback, () -> {
					// A random UUID becomes the token, with id, name and email taken from result
					// extras; the Facebook SDK's token comes from Facebook and carries no name or
					// email.
					AccessToken token = new AccessToken(UUID.randomUUID().toString(), data.getStringExtra("id"),
							data.getStringExtra("name"), data.getStringExtra("email"));
					AccessToken.setCurrentAccessToken(token);
					return new LoginResult(token);
				});
			}
		});
	}

	@Override
	public boolean performClick() {
		boolean handled = super.performClick();
		Intent intent = new Intent(ACTION_LOGIN)
				.putStringArrayListExtra("permissions", new ArrayList<String>(permissions))
				.putExtra("auth_type", authType);
		((Activity) getContext()).startActivityForResult(intent, CallbackManager.LOGIN_REQUEST_CODE);
		return handled;
	}
}
