/*
 * Reuses the DialogLoginID form, with a password-typed second field, to post the guest's
 * refresh-token parameters with a chosen username and password to the ID server's LinkGuest call;
 * an accepted answer turns the guest into a normal account.
 */
package com.dalrolia.sdk;

import android.content.Context;
import android.text.InputType;

import com.dalrolia.sdk.DialogLoginID.OnLoginListener;
import com.dalrolia.sdk.utils.GosuSDKConstant;
import com.dalrolia.sdk.utils.GosuSDKUtils;

import org.json.JSONObject;

/**
 * Binds a guest account to a username and password on the ID server. On success the guest flag is
 * cleared and the login goes on as after an ID login.
 */
public class DialogLinkID extends DialogLoginID {

	public DialogLinkID(int type, Context context, OnLoginListener listener) {
		super(context, listener, GosuSDKUtils.checkLanguage() ? "Bind account" : "Liên kết tài khoản",
				GosuSDKUtils.checkLanguage() ? "Username" : "Tên đăng nhập",
				GosuSDKUtils.checkLanguage() ? "Password" : "Mật khẩu",
				InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
				GosuSDKUtils.checkLanguage() ? "Bind" : "Liên kết");
	}

	@Override
	protected void submit(String username, String password) {
		send("/Account/LinkGuest?", GosuSDKUtils.getParamRefreshToken(mContext) + "&username="
				+ GosuSDKUtils.encode(username) + "&password=" + GosuSDKUtils.encode(password));
	}

	@Override
	protected void onAccepted(JSONObject answer) {
		// Both the in-memory flag and the saved flag are cleared, so the guest state is not read
		// back from storage later; continueLogin then reopens the login choice.
		GosuSDKConstant.isGuest = false;
		GosuSDKUtils.saveFlagGuest(mContext, false);
		continueLogin();
	}
}
