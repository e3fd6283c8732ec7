// Stand-in for the Facebook SDK's AccessToken: the token of the user that the last login gave.
package com.facebook;

public class AccessToken {
	private static AccessToken current;

	final String token;
	final String userId;
	final String name;
	final String email;

	/**
	 * Unlike the Facebook SDK's AccessToken, this one carries the user's name and email.
	 */
	public AccessToken(String token, String userId, String name, String email) {
		this.token = token;
		this.userId = userId;
		this.name = name;
		this.email = email;
	}

	public static AccessToken getCurrentAccessToken() {
		return current;
	}

	public static void setCurrentAccessToken(AccessToken accessToken) {
		current = accessToken;
	}

	public String getToken() {
		return token;
	}

	public String getUserId() {
		return userId;
	}
}
