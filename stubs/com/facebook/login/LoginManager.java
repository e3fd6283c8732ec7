// Stand-in for the Facebook SDK's LoginManager: logging out clears the current token.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginManager {
	private static final LoginManager instance = new LoginManager();

	public static LoginManager getInstance() {
		return instance;
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}
}
