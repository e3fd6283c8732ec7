// Stand-in for the Facebook SDK's CallbackManager: hands an activity result to the callback that a
// login button or share dialog registered for that request code.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;

import java.util.function.Supplier;

public class CallbackManager {
	/** Request codes of the Facebook activities, as the Facebook SDK numbers them. */
	public static final int LOGIN_REQUEST_CODE = 64206;
	public static final int SHARE_REQUEST_CODE = 64207;
	/** An extra of the result intent that carries an error message. */
	public static final String EXTRA_ERROR = "error";

	public interface Callback {
		void onActivityResult(int resultCode, Intent data);
	}

	public static class Factory {
		public static CallbackManager create() {
			return new CallbackManager();
		}
	}

	private final SparseArray<Callback> callbacks = new SparseArray<Callback>();

	public void registerCallback(int requestCode, Callback callback) {
		callbacks.put(requestCode, callback);
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		Callback callback = callbacks.get(requestCode);
		if (callback == null)
			return false;
		callback.onActivityResult(resultCode, data);
		return true;
	}

	/** Decides a result as Facebook's activities report it: an error, a success or a cancel. */
	public static <T> void dispatchResult(int resultCode, Intent data, FacebookCallback<T> callback,
			Supplier<T> success) {
		if (data != null && data.hasExtra(EXTRA_ERROR))
			callback.onError(new FacebookException(data.getStringExtra(EXTRA_ERROR)));
		else if (resultCode == Activity.RESULT_OK)
			callback.onSuccess(success.get());
		else
			callback.onCancel();
	}
}
