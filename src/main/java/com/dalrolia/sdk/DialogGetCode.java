/*
 * Reuses the DialogLoginID form for two rounds with the ID server: the first field holds the
 * phone, and the second takes only digits and may be left blank. Pressing with the code blank asks
 * for a code to be sent, and pressing with it filled asks for the code to be confirmed. Only an
 * accepted answer that carries SmsStatus stores it and moves on to the login choice.
 */
package com.dalrolia.sdk;

import android.content.Context;
import android.text.InputType;

import com.dalrolia.sdk.DialogLoginID.OnLoginListener;
import com.dalrolia.sdk.utils.GosuSDKConstant;
import com.dalrolia.sdk.utils.GosuSDKUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Confirms the player's phone: with the code field empty the ID server sends a code to the phone;
 * with the code entered the server confirms it, SmsStatus is set and the login goes on.
 */
public class DialogGetCode extends DialogLoginID {

	public DialogGetCode(int type, Context context, OnLoginListener listener) {
		super(context, listener, GosuSDKUtils.checkLanguage() ? "Confirm phone" : "Xác thực số điện thoại",
				GosuSDKUtils.checkLanguage() ? "Phone" : "Số điện thoại",
				GosuSDKUtils.checkLanguage() ? "Code" : "Mã xác thực",
				InputType.TYPE_CLASS_NUMBER,
				GosuSDKUtils.checkLanguage() ? "Send" : "Gửi");
	}

	@Override
	protected boolean allowsEmptySecond() {
		return true;
	}

	@Override
	protected String emptyFieldMessage() {
		return GosuSDKUtils.checkLanguage() ? "Please enter your phone number." : "Vui lòng nhập số điện thoại.";
	}

	@Override
	protected void submit(String phone, String code) {
		String params = GosuSDKUtils.getParamRefreshToken(mContext) + "&phone=" + GosuSDKUtils.encode(phone);
		if (code.length() == 0)
			send("/Account/SendSmsCode?", params);
		else
			send("/Account/ConfirmSmsCode?", params + "&code=" + GosuSDKUtils.encode(code));
	}

	@Override
	protected void onAccepted(JSONObject answer) throws JSONException {
		// An accepted answer without SmsStatus leaves the dialog open and SmsStatus unchanged, so
		// the player can type the code and press again.
		if (!answer.has("SmsStatus")) {
			Gosu.mGosu.showConfirmDialog(GosuSDKUtils.checkLanguage() ? "Notice!" : "Thông báo!", answer.getString("message"));
			return;
		}
		GosuSDKConstant.SmsStatus = answer.getInt("SmsStatus");
		continueLogin();
	}
}
