/*
 * Holds the game's activity and makes itself reachable as the static mGosu, through which the
 * dialogs open message boxes, the spinner and the login choice. showLogin opens DialogMain with
 * the game's listener wrapped, and a successful login then adds a floating icon, asking for
 * overlay permission first where needed. The game must pass its activity results and lifecycle
 * calls here: results are routed on to login, share and permission handling, and pause, resume and
 * destroy hide, show or remove the icon and the spinner. Tracking goes straight to AppsFlyer,
 * Firebase or OtherService, and a purchase runs through Play Billing before the pay server checks
 * it.
 */
package com.dalrolia.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.dalrolia.sdk.DialogLoginID.OnLoginListener;
import com.dalrolia.sdk.DialogLoginID.OnLogoutListener;
import com.dalrolia.sdk.asyntasks.AsyncTaskEntry;
import com.dalrolia.sdk.asyntasks.AsyncTaskEntryDelegate;
import com.dalrolia.sdk.utils.CommonUtilities;
import com.dalrolia.sdk.utils.GosuSDKConstant;
import com.dalrolia.sdk.utils.GosuSDKUtils;
import com.dalrolia.sdk.utils.OtherService;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The SDK's core: login and logout, the floating view, tracking, in-app payment and Facebook
 * shares. The dialogs reach the running instance as Gosu.mGosu.
 */
public class Gosu {
	/**
	 * Written by each constructor call, so the dialogs always reach the most recent instance; it
	 * stays null until a Gosu is built.
	 */
	public static Gosu mGosu;

	private Activity mActivity;
	private DialogMain mDialogMain;
	private OnLoginListener mLoginListener;
	/**
	 * Single spinner shared by every request; null whenever it is not shown.
	 */
	private Dialog mLoadingDialog;
	/**
	 * The overlay icon, or null when none is added; the add and remove methods check it so the
	 * icon is added and removed at most once.
	 */
	private View mFloatingView;
	/**
	 * Shared by every share dialog and fed from onActivityResult, so share callbacks fire only
	 * when the game forwards its results.
	 */
	private CallbackManager mShareCallbackManager = CallbackManager.Factory.create();

	public interface OnPaymentIAPListener {
		void onPaymentSuccessful(String message);

		void onPaymentFailed(String error, int code, String sku);
	}

	/**
	 * Screen size is read only here, and the dialogs size themselves from it, so a Gosu must exist
	 * before any dialog is built.
	 */
	public Gosu(Activity activity) {
		mActivity = activity;
		mGosu = this;
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		GosuSDKConstant.sizeWidth = metrics.widthPixels;
		GosuSDKConstant.sizeHeight = metrics.heightPixels;
	}

	//#region Login Logout
	/**
	 * The game's listener is handed on wrapped, so that a successful login also brings up the
	 * floating view. The dialogs call this again with the wrapper, which is then kept as it is.
	 */
	public void showLogin(final OnLoginListener listener) {
		// Compared by identity: a new game listener gets a new wrapper, while the wrapper handed
		// back by a dialog is kept, so a success never calls requestFloatingView twice through
		// nested wrappers.
		if (listener != mLoginListener)
			mLoginListener = new OnLoginListener() {
				@Override
				public void onLoginSuccessful(String userID, String userName, String accessToken) {
					listener.onLoginSuccessful(userID, userName, accessToken);
					requestFloatingView();
				}

				@Override
				public void onLoginFailed() {
					listener.onLoginFailed();
				}
			};
		// Each call builds a new DialogMain and replaces the one that onActivityResult forwards
		// to.
		mDialogMain = new DialogMain(mActivity, mLoginListener);
		mDialogMain.showDialog();
	}

	public void logOut(OnLogoutListener listener) {
		// With no saved token the logout fails and nothing is cleared.
		if (GosuSDKUtils.getAccessToken(mActivity).length() == 0) {
			listener.onLogoutFailed();
			return;
		}
		// The token and both flags are cleared in memory and in storage, and the Facebook session
		// is closed, before the game hears of success.
		GosuSDKUtils.saveAccessToken(mActivity, "");
		GosuSDKConstant.isLogin = false;
		GosuSDKConstant.isGuest = false;
		GosuSDKUtils.saveFlagLogin(mActivity, false);
		GosuSDKUtils.saveFlagGuest(mActivity, false);
		LoginManager.getInstance().logOut();
		removeFloatingView();
		listener.onLogoutSuccessful();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Login results are checked only once a DialogMain has been shown; share results always go
		// to the callback manager.
		if (mDialogMain != null)
			mDialogMain.checkLoginResult(requestCode, resultCode, data);
		mShareCallbackManager.onActivityResult(requestCode, resultCode, data);
	}
	//#endregion Login Logout

	//#region Floating view
	public void checkResultForFloatingView(int requestCode, int resultCode, Intent data) {
		// Only the return from the permission screen started in requestFloatingView counts, and
		// the icon appears only if permission was granted there.
		if (requestCode == GosuSDKConstant.FLOATING_RQ_CODE && Settings.canDrawOverlays(mActivity))
			showFloatingView();
	}

	/** Shows the floating view, first asking for the overlay permission where it is not given. */
	private void requestFloatingView() {
		// The answer from the permission screen comes back through checkResultForFloatingView,
		// which the game must call.
		if (Settings.canDrawOverlays(mActivity))
			showFloatingView();
		else
			mActivity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
					Uri.parse("package:" + mActivity.getPackageName())), GosuSDKConstant.FLOATING_RQ_CODE);
	}

	private void showFloatingView() {
		// Guards against adding a second icon when a login succeeds again.
		if (mFloatingView != null)
			return;
		ImageView icon = new ImageView(mActivity);
		icon.setImageResource(R.drawable.gss_ic_user);
		int size = (int) CommonUtilities.convertDpToPixel(48.0f, mActivity);
		// A 48dp square, e.g. 144 px at density 3; the overlay type needs the permission checked
		// before this call, and the not-focusable flag leaves key input with the game.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(size, size,
				WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		mActivity.getWindowManager().addView(icon, params);
		mFloatingView = icon;
	}

	public void removeFloatingView() {
		// Nothing to remove on logout or destroy when no icon was ever shown.
		if (mFloatingView == null)
			return;
		mActivity.getWindowManager().removeView(mFloatingView);
		mFloatingView = null;
	}

	public void gosuSDKOnPause() {
		// Pause and resume only hide and show the icon, which stays added to the window manager.
		if (mFloatingView != null)
			mFloatingView.setVisibility(View.GONE);
	}

	public void gosuSDKOnResume() {
		if (mFloatingView != null)
			mFloatingView.setVisibility(View.VISIBLE);
	}

	public void gosuSDKOnDestroy() {
		// The icon and the spinner both belong to the activity's windows, so they are removed
		// before the activity goes away.
		removeFloatingView();
		showLoadingDialog(mActivity, false);
	}
	//#endregion Floating view

	//#region Dialogs
	public void showConfirmDialog(String title, String message) {
		// A plain message box whose OK button only closes it; the dialogs show their errors and
		// notices through it.
		new AlertDialog.Builder(mActivity).setTitle(title).setMessage(message)
				.setPositiveButton("OK", null).show();
	}

	public void showLoadingDialog(Context context, boolean show) {
		if (show) {
			// Built lazily with the context of the first show; asking to show while it is already
			// up does nothing.
			if (mLoadingDialog == null) {
				mLoadingDialog = new Dialog(context);
				mLoadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				mLoadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				mLoadingDialog.setContentView(new ProgressBar(context));
				mLoadingDialog.setCancelable(false);
			}
			if (!mLoadingDialog.isShowing())
				mLoadingDialog.show();
		} else if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
			// Because it is dropped on hide, the next show builds a new spinner with that call's
			// context.
			mLoadingDialog = null;
		}
	}
	//#endregion Dialogs

	public void gosuTrackingAppOpen(String serverId, String roleId, String roleName) {
		// Delegates to OtherService, created with the activity as its context.
		new OtherService(mActivity).gosuTrackingAppOpen(serverId, roleId, roleName);
	}

	//#region AppsFlyer
	public void startTrackingAF(Application application) {
		// Starts AppsFlyer with the dev key the game sets in GosuSDKConstant.
		AppsFlyerLib.getInstance().start(application, GosuSDKConstant.af_dev_key);
	}

	private void trackEventAF(Context context, String eventName, String valueName, String value) {
		Map<String, Object> values = new HashMap<String, Object>();
		// A null valueName sends the event with an empty value map.
		if (valueName != null)
			values.put(valueName, value);
		AppsFlyerLib.getInstance().logEvent(context, eventName, values);
	}

	public void trackLoginEventAF(Context context, String userId, String userName) {
		Map<String, Object> values = new HashMap<String, Object>();
		// The user id goes under AppsFlyer's customer-user-id parameter and the name under a
		// custom key.
		values.put(AFInAppEventParameterName.CUSTOMER_USER_ID, userId);
		values.put("af_user_name", userName);
		AppsFlyerLib.getInstance().logEvent(context, AFInAppEventType.LOGIN, values);
	}

	public void trackingStartTrialEventAF(Context context) {
		trackEventAF(context, AFInAppEventType.START_TRIAL, null, null);
	}

	public void trackingTutorialCompletedEventAF(Context context) {
		trackEventAF(context, AFInAppEventType.TUTORIAL_COMPLETION, null, null);
	}

	public void trackingLevelAchievedEventAF(Context context, String value) {
		trackEventAF(context, AFInAppEventType.LEVEL_ACHIEVED, AFInAppEventParameterName.LEVEL, value);
	}

	public void trackingAchievementUnlockedEventAF(Context context, String value) {
		trackEventAF(context, AFInAppEventType.ACHIEVEMENT_UNLOCKED, AFInAppEventParameterName.DESCRIPTION, value);
	}

	public void trackingSpentCreditEventAF(Context context, String value) {
		trackEventAF(context, AFInAppEventType.SPENT_CREDIT, AFInAppEventParameterName.PRICE, value);
	}

	/** jsonContent is {"event_name": "...", "event_values": {"key": value, ...}}. */
	public void trackingCustomEventAF(Context context, String jsonContent) {
		try {
			JSONObject json = new JSONObject(jsonContent);
			// event_values is optional, and its values are passed on as parsed, so numbers stay
			// numbers.
			JSONObject values = json.optJSONObject("event_values");
			Map<String, Object> eventValues = new HashMap<String, Object>();
			if (values != null) {
				Iterator<String> keys = values.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					eventValues.put(key, values.get(key));
				}
			}
			// A missing event_name throws here and, like bad JSON, is only logged, so no event is
			// sent.
			AppsFlyerLib.getInstance().logEvent(context, json.getString("event_name"), eventValues);
		} catch (JSONException e) {
			Log.e("Gosu", "Custom AppsFlyer event not sent, bad JSON: " + jsonContent, e);
		}
	}
	//#endregion AppsFlyer

	//#region Firebase
	public void trackingEventOnFirebase(String eventName, String jsonContent) {
		Bundle params = new Bundle();
		try {
			JSONObject json = new JSONObject(jsonContent);
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// getString turns every value, numbers included, into text; e.g. {"level": 5} is
				// sent as "5".
				params.putString(key, json.getString(key));
			}
		} catch (JSONException e) {
			Log.e("Gosu", "Firebase event " + eventName + " has bad JSON: " + jsonContent, e);
		}
		// Still logged after a parse error, with whatever parameters were read before it, possibly
		// none.
		FirebaseAnalytics.getInstance(mActivity).logEvent(eventName, params);
	}

	public void trackingScreenOnFirebase(Activity activity, String screenName, String classOverride) {
		FirebaseAnalytics.getInstance(activity).setCurrentScreen(activity, screenName, classOverride);
	}

	public void setUserPropertiesOnFirebase(String name, String value) {
		FirebaseAnalytics.getInstance(mActivity).setUserProperty(name, value);
	}

	public void setUserIdOnFirebase(String userId) {
		FirebaseAnalytics.getInstance(mActivity).setUserId(userId);
	}

	public void trackingLoginOnFirebase(String userId, String userName) {
		Bundle params = new Bundle();
		params.putString("user_id", userId);
		params.putString("user_name", userName);
		FirebaseAnalytics.getInstance(mActivity).logEvent(FirebaseAnalytics.Event.LOGIN, params);
	}
	//#endregion Firebase

	//#region IAP
	/**
	 * Buys sku through Play Billing. Only a paid purchase is sent on, with its token and the game's
	 * values, to the pay server, whose answer is reported.
	 */
	public void payment_iap(final Context context, final String userName, final String sku, final String serverID,
			final String orderID, final String orderInfo, final String amount, final String characterID,
			final String extraInfo, final OnPaymentIAPListener listener) {
		PurchasesUpdatedListener purchasesListener = new PurchasesUpdatedListener() {
			@Override
			public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
				// Failure is reported when billing did not answer OK or gave no purchase;
				// USER_CANCELED gets its own message, and responseCode is passed on as the error
				// code.
				if (responseCode != BillingClient.BillingResponseCode.OK || purchases == null || purchases.isEmpty()) {
					listener.onPaymentFailed(responseCode == BillingClient.BillingResponseCode.USER_CANCELED
							? "Purchase not paid." : "Purchase failed.", responseCode, sku);
					return;
				}
				// Only the first purchase's token and Google order id are sent, together with the
				// game's values and the refresh-token parameters.
				String params = GosuSDKUtils.getParamRefreshToken(context)
						+ "&username=" + GosuSDKUtils.encode(userName)
						+ "&sku=" + GosuSDKUtils.encode(sku)
						+ "&server_id=" + GosuSDKUtils.encode(serverID)
						+ "&order_id=" + GosuSDKUtils.encode(orderID)
						+ "&order_info=" + GosuSDKUtils.encode(orderInfo)
						+ "&amount=" + GosuSDKUtils.encode(amount)
						+ "&character_id=" + GosuSDKUtils.encode(characterID)
						+ "&extra_info=" + GosuSDKUtils.encode(extraInfo)
						+ "&purchase_token=" + GosuSDKUtils.encode(purchases.get(0).getPurchaseToken())
						+ "&google_order_id=" + GosuSDKUtils.encode(purchases.get(0).getOrderId());
				checkPaymentOnServer(params, sku, listener);
			}
		};
		// A new client for each payment; the purchase result arrives at purchasesListener above.
		final BillingClient billingClient = BillingClient.newBuilder(context).setListener(purchasesListener).build();
		billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(int responseCode) {
				// launchBillingFlow's response code replaces the setup code, so the single check
				// below covers a failed setup and a failed launch alike.
				if (responseCode == BillingClient.BillingResponseCode.OK)
					responseCode = billingClient.launchBillingFlow(mActivity, BillingFlowParams.newBuilder()
							.setSku(sku).setType(BillingClient.SkuType.INAPP).build());
				if (responseCode != BillingClient.BillingResponseCode.OK)
					listener.onPaymentFailed("Can't start the purchase.", responseCode, sku);
			}

			@Override
			public void onBillingServiceDisconnected() {
			}
		});
	}

	/**
	 * The pay server's answer decides the outcome: code 1 reports its message as success, any
	 * other code is reported with that code, and an unreadable answer or a network failure is
	 * reported with -1.
	 */
	private void checkPaymentOnServer(String params, final String sku, final OnPaymentIAPListener listener) {
		AsyncTaskEntry async = new AsyncTaskEntry(new AsyncTaskEntryDelegate() {
			@Override
			public void onStart(int placeID) {
				showLoadingDialog(mActivity, true);
			}

			@Override
			public void onSuccess(int placeID, String result) {
				showLoadingDialog(mActivity, false);
				try {
					JSONObject json = new JSONObject(result);
					if (json.getInt("code") == 1)
						listener.onPaymentSuccessful(json.getString("message"));
					else
						listener.onPaymentFailed(json.getString("message"), json.getInt("code"), sku);
				} catch (JSONException e) {
					listener.onPaymentFailed("Can't check the payment on server.", -1, sku);
				}
			}

			@Override
			public void onFailure(int placeID, String err) {
				showLoadingDialog(mActivity, false);
				listener.onPaymentFailed(err, -1, sku);
			}
		});
		async.executePost(0, GosuSDKConstant.pay_server + "/payment/iap?", params);
	}
	//#endregion IAP

	//#region Share Facebook
	private void share(ShareContent content, FacebookCallback<Sharer.Result> callback) {
		ShareDialog shareDialog = new ShareDialog(mActivity);
		// Each share makes its own ShareDialog, but all register on mShareCallbackManager, whose
		// results arrive through onActivityResult.
		shareDialog.registerCallback(mShareCallbackManager, callback);
		shareDialog.show(content);
	}

	public void shareLinkToFacebook(String link, FacebookCallback<Sharer.Result> callback) {
		share(new ShareLinkContent.Builder().setContentUrl(Uri.parse(link)).build(), callback);
	}

	public void sharePhotoToFacebook(Bitmap image, FacebookCallback<Sharer.Result> callback) {
		SharePhoto photo = new SharePhoto.Builder().setBitmap(image).build();
		share(new SharePhotoContent.Builder().addPhoto(photo).build(), callback);
	}

	public void shareVideoToFacebook(Uri videoPath, FacebookCallback<Sharer.Result> callback) {
		ShareVideo video = new ShareVideo.Builder().setLocalUrl(videoPath).build();
		share(new ShareVideoContent.Builder().setVideo(video).build(), callback);
	}
	//#endregion Share Facebook
}
