/*
 * Builds its whole layout in code: a header with a back image and a title, two single-line fields
 * and one button, all sized from the screen size stored in GosuSDKConstant. The button trims both
 * fields, rejects empty input and hands the rest to submit, which subclasses replace to reach
 * another ID-server call. send posts the form, shows a spinner meanwhile and passes only a code 1
 * answer to onAccepted. Both ways out, the back image and an accepted answer, dismiss this dialog
 * and reopen the login choice through Gosu.showLogin with the same listener.
 */
package com.dalrolia.sdk;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrolia.sdk.asyntasks.AsyncTaskEntry;
import com.dalrolia.sdk.asyntasks.AsyncTaskEntryDelegate;
import com.dalrolia.sdk.utils.CommonUtilities;
import com.dalrolia.sdk.utils.GosuSDKConstant;
import com.dalrolia.sdk.utils.GosuSDKUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login with an ID account: a username, a password, a login button and a back image that returns to
 * the choice of logins. On success the token is saved and the login goes on by the saved-token path.
 * DialogLinkID and DialogGetCode are the same form sent to other calls of the ID server.
 */
public class DialogLoginID extends Dialog implements View.OnClickListener {

	/**
	 * Game-facing result callbacks; Gosu.showLogin wraps them so that a success also brings up the
	 * floating view.
	 */
	public interface OnLoginListener {
		void onLoginSuccessful(String userID, String userName, String accessToken);

		void onLoginFailed();
	}

	public interface OnLogoutListener {
		void onLogoutSuccessful();

		void onLogoutFailed();
	}

	protected Context mContext;
	protected OnLoginListener mListener;
	protected EditText mEdtFirst;
	protected EditText mEdtSecond;
	protected Button mBtnSend;
	private LinearLayout mDialog;
	/**
	 * Pixel width of the whole form, fixed in the constructor before createDialog runs, because
	 * every other size is derived from it.
	 */
	private int dialogWidth;

	public DialogLoginID(Context context, OnLoginListener listener) {
		this(context, listener, GosuSDKUtils.checkLanguage() ? "Login with ID" : "Tài khoản ID",
				GosuSDKUtils.checkLanguage() ? "Username" : "Tên đăng nhập",
				GosuSDKUtils.checkLanguage() ? "Password" : "Mật khẩu",
				InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
				GosuSDKUtils.checkLanguage() ? "Login" : "Đăng nhập");
	}

	/**
	 * The caller picks the title, both hints, the input type of the second field and the button
	 * label, while the first field is always plain text.
	 */
	protected DialogLoginID(Context context, OnLoginListener listener, String title, String firstHint,
			String secondHint, int secondInputType, String buttonText) {
		super(context);
		mContext = context;
		mListener = listener;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Sized as DialogMain: half the shorter side plus 60dp on tablets, else the screen less a margin.
		int w = GosuSDKConstant.sizeWidth, h = GosuSDKConstant.sizeHeight;
		// For example, a 1080 by 1920 phone at density 3 has w < h, so the width is 1080 - 180 =
		// 900; a 1600 by 2560 tablet at density 2 gets 800 + 120 = 920.
		if (GosuSDKUtils.isTablet(mContext))
			dialogWidth = Math.min(w, h) / 2 + (int) CommonUtilities.convertDpToPixel(60.0f, mContext);
		else
			dialogWidth = w < h ? w - (int) CommonUtilities.convertDpToPixel(60.0f, mContext)
					: h - (int) CommonUtilities.convertDpToPixel(30.0f, mContext);
		createDialog(title, firstHint, secondHint, secondInputType, buttonText);
		setContentView(mDialog);
		// Consumes the release of the back key, which a dialog otherwise turns into a cancel, so
		// the back key never closes the form.
		setOnKeyListener(new OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP;
			}
		});
		// Touches outside do not close it either, so the only ways out are the back image and an
		// accepted answer, and both reopen the login choice.
		setCanceledOnTouchOutside(false);
	}

	private void createDialog(String title, String firstHint, String secondHint, int secondInputType, String buttonText) {
		// With a width of 900 px at density 3, rows are 150 px high, the back image is 75 px
		// square with a 37 px left margin, and the button is 120 px high; fields and button are
		// 900 - 2 × 90 = 720 px wide.
		int itemHeight = dialogWidth / 6;
		int padding = (int) CommonUtilities.convertDpToPixel(30.0f, mContext);

		mDialog = new LinearLayout(mContext);
		GradientDrawable border = new GradientDrawable();
		border.setStroke(1, Color.parseColor(GosuSDKConstant.color_border));
		border.setCornerRadius(CommonUtilities.convertDpToPixel(5.0f, mContext));
		border.setColor(Color.parseColor(GosuSDKConstant.color_bg));
		mDialog.setBackground(border);
		mDialog.setOrientation(LinearLayout.VERTICAL);
		mDialog.setGravity(Gravity.CENTER_HORIZONTAL);
		mDialog.setLayoutParams(new LinearLayout.LayoutParams(dialogWidth, LinearLayout.LayoutParams.WRAP_CONTENT));

		RelativeLayout header = new RelativeLayout(mContext);
		header.setLayoutParams(new LinearLayout.LayoutParams(dialogWidth, itemHeight));
		mDialog.addView(header);

		Bitmap back = CommonUtilities.decodeIcon(getContext(), "gss_btn_back_normal.png", R.drawable.gss_btn_back_normal);
		ImageView btnBack = new ImageView(mContext);
		// Ids 101 and 100 are how onClick tells the back image from the button, since both use
		// this dialog as their click listener.
		btnBack.setId(101);
		RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(itemHeight / 2, itemHeight / 2);
		backParams.addRule(RelativeLayout.CENTER_VERTICAL);
		backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backParams.setMargins(itemHeight / 4, 0, 0, 0);
		btnBack.setLayoutParams(backParams);
		btnBack.setImageBitmap(back);
		btnBack.setOnClickListener(this);
		header.addView(btnBack);

		TextView txtTitle = new TextView(mContext);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		txtTitle.setLayoutParams(titleParams);
		txtTitle.setText(title);
		txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17.0f);
		txtTitle.setTextColor(Color.parseColor(GosuSDKConstant.color_black));
		header.addView(txtTitle);

		mEdtFirst = addField(firstHint, InputType.TYPE_CLASS_TEXT, itemHeight, padding);
		mEdtSecond = addField(secondHint, secondInputType, itemHeight, padding);

		GradientDrawable bgButton = new GradientDrawable();
		bgButton.setCornerRadius(CommonUtilities.convertDpToPixel(5.0f, mContext));
		bgButton.setColor(Color.parseColor(GosuSDKConstant.color_yellow));
		mBtnSend = new Button(mContext);
		mBtnSend.setId(100);
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(dialogWidth - 2 * padding, itemHeight * 4 / 5);
		buttonParams.setMargins(0, itemHeight / 3, 0, itemHeight / 3);
		mBtnSend.setLayoutParams(buttonParams);
		mBtnSend.setBackground(CommonUtilities.makeDrawableSelector(bgButton, bgButton));
		mBtnSend.setText(buttonText);
		// Clearing the transformation method keeps the label exactly as given instead of the
		// button's default all-caps.
		mBtnSend.setTransformationMethod(null);
		mBtnSend.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0f);
		mBtnSend.setTypeface(null, Typeface.BOLD);
		mBtnSend.setTextColor(Color.parseColor(GosuSDKConstant.color_white));
		mBtnSend.setOnClickListener(this);
		mDialog.addView(mBtnSend);
	}

	/**
	 * Appends one row-high field, narrowed by the side padding, to mDialog in call order, so the
	 * first call becomes the upper field.
	 */
	private EditText addField(String hint, int inputType, int itemHeight, int padding) {
		EditText field = new EditText(mContext);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dialogWidth - 2 * padding, itemHeight);
		field.setLayoutParams(params);
		field.setHint(hint);
		field.setHintTextColor(Color.parseColor(GosuSDKConstant.color_gray));
		field.setTextColor(Color.parseColor(GosuSDKConstant.color_black));
		field.setSingleLine(true);
		field.setInputType(inputType);
		field.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17.0f);
		mDialog.addView(field);
		return field;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case 101:
			dismiss();
			Gosu.mGosu.showLogin(mListener);
			break;
		case 100:
			String first = mEdtFirst.getText().toString().trim();
			String second = mEdtSecond.getText().toString().trim();
			// Text is trimmed first, so a field holding only spaces counts as empty; the first
			// field is always required, and the second is required unless allowsEmptySecond
			// returns true.
			if (first.length() == 0 || (second.length() == 0 && !allowsEmptySecond())) {
				Gosu.mGosu.showConfirmDialog(GosuSDKUtils.checkLanguage() ? "Invalid!" : "Thông báo!", emptyFieldMessage());
				break;
			}
			submit(first, second);
			break;
		default:
			break;
		}
	}

	protected boolean allowsEmptySecond() {
		return false;
	}

	protected String emptyFieldMessage() {
		return GosuSDKUtils.checkLanguage() ? "Please enter your username and password."
				: "Vui lòng nhập tên đăng nhập và mật khẩu.";
	}

	/**
	 * Default target: the ID server's Login call with the encoded credentials followed by the
	 * play-now parameters.
	 */
	protected void submit(String username, String password) {
		send("/Account/Login?", "username=" + GosuSDKUtils.encode(username) + "&password="
				+ GosuSDKUtils.encode(password) + "&" + GosuSDKUtils.getParamPlayNow(mContext));
	}

	/** Posts the form to the ID server: code 1 goes to onAccepted, another code shows its message. */
	protected void send(String path, String params) {
		AsyncTaskEntry async = new AsyncTaskEntry(new AsyncTaskEntryDelegate() {
			@Override
			public void onStart(int placeID) {
				Gosu.mGosu.showLoadingDialog(mContext, true);
			}

			@Override
			public void onSuccess(int placeID, String result) {
				Gosu.mGosu.showLoadingDialog(mContext, false);
				try {
					JSONObject answer = new JSONObject(result);
					// A missing code, or a JSONException thrown from onAccepted such as for an
					// answer without access_token, lands in onFailure and shows the connection
					// message instead.
					if (answer.getInt("code") == 1)
						onAccepted(answer);
					else
						Gosu.mGosu.showConfirmDialog(GosuSDKUtils.checkLanguage() ? "Error!" : "Thông báo!", answer.getString("message"));
				} catch (JSONException e) {
					onFailure(placeID, e.getMessage());
				}
			}

			@Override
			public void onFailure(int placeID, String err) {
				Gosu.mGosu.showLoadingDialog(mContext, false);
				Gosu.mGosu.showConfirmDialog(GosuSDKUtils.checkLanguage() ? "Error!" : "Thông báo!",
						GosuSDKUtils.checkLanguage() ? "Can't connect to server ID, please try again."
								: "Không thể kết nối máy chủ ID, vui lòng thử lại.");
			}
		});
		// The request id 0 is what the delegate callbacks receive as placeID; the path, which ends
		// in ?, is joined to the ID server's base address.
		async.executePost(0, GosuSDKConstant.id_server + path, params);
	}

	protected void onAccepted(JSONObject answer) throws JSONException {
		// The token is saved before continueLogin, so it is already stored when the login choice
		// is reopened.
		GosuSDKUtils.saveAccessToken(mContext, answer.getString("access_token"));
		continueLogin();
	}

	/** The login goes on by the saved-token path: refresh, profile, then the welcome bar. */
	protected void continueLogin() {
		// Dismissed before showLogin so this form does not stay open beneath the new DialogMain;
		// when mListener is Gosu's wrapper, showLogin keeps it as it is rather than wrapping it
		// again.
		dismiss();
		Gosu.mGosu.showLogin(mListener);
	}
}
