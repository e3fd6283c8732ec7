// Stand-in for the Facebook SDK's ShareDialog: show starts Facebook's share activity for result,
// and the result (RESULT_OK with a "post_id", a cancel, or an "error" extra) reaches the callback.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog {
	public static final String ACTION_SHARE = "com.facebook.SHARE";
	private final Activity activity;

	public ShareDialog(Activity activity) {
		this.activity = activity;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
		callbackManager.registerCallback(CallbackManager.SHARE_REQUEST_CODE, new CallbackManager.Callback() {
			@Override
			public void onActivityResult(int resultCode, final Intent data) {
				CallbackManager.dispatchResult(resultCode, data, callback,
						() -> new Sharer.Result(data == null ? null : data.getStringExtra("post_id")));
			}
		});
	}

	/**
	 * Always starts one activity for result with the content as text, while the Facebook SDK's
	 * dialog chooses among native, web and feed modes.
	 */
	public void show(ShareContent content) {
		Intent intent = new Intent(ACTION_SHARE).putExtra("content", content.toString());
		activity.startActivityForResult(intent, CallbackManager.SHARE_REQUEST_CODE);
	}
}
