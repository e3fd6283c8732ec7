// Stand-in for Google Sign-In (Google Play services can't run here). The chooser's result intent
// carries the chosen account's "email"; a result without one is a cancel. A signed-in account is
// then the last signed-in one.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
	/**
	 * Held only in memory for the process, while Google Sign-In keeps the last account across app
	 * restarts.
	 */
	private static GoogleSignInAccount lastSignedIn;

	public static GoogleSignInAccount getLastSignedInAccount(Context context) {
		return lastSignedIn;
	}

	public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
		return new GoogleSignInClient(options);
	}

	public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
		if (data == null || data.getStringExtra("email") == null)
			return Task.forException(new ApiException(GoogleSignInStatusCodes.SIGN_IN_CANCELLED));
		lastSignedIn = new GoogleSignInAccount(data.getStringExtra("email"));
		return Task.forResult(lastSignedIn);
	}
}
