/*
 * Exposes static entry points that Unity calls to drive the Gosu SDK. These cover login and
 * logout, tracking, payment and Facebook sharing. Each entry point posts its work to the UI thread
 * of UnityPlayer.currentActivity. Results come back through callBackToUnityFunc as the action
 * name, a ';' and a JSON object whose "status" is 1 for success and 0 otherwise. All methods share
 * the static mGosuSDK, so initGosuSDK must have run first. A game object name must also be set,
 * through InitSdkService or setGameObjectName, or callbacks are only logged.
 */
package com.dalrolia.sdk.unity;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.dalrolia.sdk.DialogLoginID;
import com.dalrolia.sdk.Gosu;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class SdkBridge {
	/**
	 * Both names are used by callBackToUnityFunc as the target object and method of
	 * UnitySendMessage. Until the object name is set, every result is dropped with an error log.
	 */
	private static String mGameObjectName;
	private static String mCallbackFunctionName;
	/**
	 * Lets initGosuSDK build the Gosu instance only once. Later calls, including from a recreated
	 * activity, keep the first instance.
	 */
	private static boolean IsInit = false;
	protected static Gosu mGosuSDK;
	protected static Context mContext;

	/**
	 * Codes for AFTrackingEvent's typeEvent. A value outside 0 to 4 matches no case, and nothing
	 * is tracked.
	 */
	public static final int AF_START_TRIAL = 0;
	public static final int AF_TUTORIAL_COMPLETION = 1;
	public static final int AF_LEVEL_ACHIEVED = 2;
	public static final int AF_ACHIEVEMENT_UNLOCKED = 3;
	public static final int AF_SPENT_CREDIT = 4;

	/**
	 * Sets both callback names before initializing, so results from calls made after this reach
	 * Unity.
	 */
	public static void InitSdkService(String gameObject, String functionName) {
		mGameObjectName = gameObject;
		mCallbackFunctionName = functionName;
		initGosuSDK();
	}
	
	public static void setGameObjectName(String gameObject) {
		mGameObjectName = gameObject;
	}
	
	public static void setCallbackFunctionName(String functionName) {
		mCallbackFunctionName = functionName;
	}
	public static void initGosuSDK(){
		if(!IsInit){
			IsInit = true;
			// The instance is bound to whichever activity is current at the first call. Tracking
			// is started on that activity's Application.
			mGosuSDK = new Gosu(UnityPlayer.currentActivity);
			mGosuSDK.startTrackingAF(UnityPlayer.currentActivity.getApplication());
		}
	}

	//#region Login Logout
	public static void Login()
	{
		UnityPlayer.currentActivity.runOnUiThread(
				new Runnable() {
					@Override
					public void run() {
						// mGosuSDK is read when the runnable runs on the UI thread, not when Login
						// is called.
						mGosuSDK.showLogin(new DialogLoginID.OnLoginListener() {
							@Override
							public void onLoginSuccessful(String userID, String userName, String accessToken) {
								// A successful login sends, for example,
								// Login;{"status":1,"userid":"42","username":"a","accesstoken":"t"}.
								// A failed one sends only status 0.
								JSONObject obj = new JSONObject();
								try {
									obj.put("status", 1);
									obj.put("userid", userID);
									obj.put("username", userName);
									obj.put("accesstoken", accessToken);
								} catch (Exception e) {
									e.printStackTrace();
								}
								callBackToUnityFunc("Login", obj.toString());
							}
							@Override
							public void onLoginFailed() {
								JSONObject obj = new JSONObject();
								try {
									obj.put("status", 0);
								} catch (Exception e) {
									e.printStackTrace();
								}
								callBackToUnityFunc("Login", obj.toString());
							}
						});
					}
				}
		);

	}

	public static void Logout(){
		UnityPlayer.currentActivity.runOnUiThread(
				new Runnable() {
					@Override
					public void run() {
						// Success and failure both reply under the action name "Logout" and differ
						// only in "status".
						mGosuSDK.logOut(new DialogLoginID.OnLogoutListener() {
							@Override
							public void onLogoutSuccessful() {
								JSONObject obj = new JSONObject();
								try {
									obj.put("status", 1);
								} catch (Exception e) {
									e.printStackTrace();
								}
								callBackToUnityFunc("Logout", obj.toString());
							}

							@Override
							public void onLogoutFailed() {
								JSONObject obj = new JSONObject();
								try {
									obj.put("status", 0);
								} catch (Exception e) {
									e.printStackTrace();
								}
								callBackToUnityFunc("Logout", obj.toString());
							}
						});
					}
				}
		);
	}
	//#endregion Login Logout
	
	//#region Tracking App Open
	public static void gosuTrackingAppOpen(final String serverId, final String roleId, final String rolename){
		UnityPlayer.currentActivity.runOnUiThread(
				new Runnable() {
					@Override
					public void run() {
						// Fire-and-forget: nothing is sent back to Unity.
						mGosuSDK.gosuTrackingAppOpen(serverId, roleId, rolename);
					}
				}
		);

	}
	//#endregion Tracking App Open
	
	//#region AF Event
	public static void AFTrackingEvent(final int typeEvent, final String value){
		final Context context = UnityPlayer.currentActivity;
		// Copies the static field into a local at call time. The runnable uses the instance that
		// existed when AFTrackingEvent was called, even if the field changes before it runs.
		final Gosu mGosuSDK = SdkBridge.mGosuSDK;
		UnityPlayer.currentActivity.runOnUiThread(
				new Runnable() {
					@Override
					public void run() {
						switch (typeEvent) {
							case AF_START_TRIAL:
								mGosuSDK.trackingStartTrialEventAF(context);
								break;
							case AF_TUTORIAL_COMPLETION:
								mGosuSDK.trackingTutorialCompletedEventAF(context);
								break;
							case AF_LEVEL_ACHIEVED:
								// Only the last three event types pass value on. For start trial
								// and tutorial completion it is ignored.
								mGosuSDK.trackingLevelAchievedEventAF(context, value);
								break;
							case AF_ACHIEVEMENT_UNLOCKED:
								mGosuSDK.trackingAchievementUnlockedEventAF(context, value);
								break;
							case AF_SPENT_CREDIT:
								mGosuSDK.trackingSpentCreditEventAF(context, value);
								break;
						}
					}
				}
		);

    }

	public static void AFTrackingEventCustom(final String jsonContent){
		final Context context = UnityPlayer.currentActivity;
		final Gosu mGosuSDK = SdkBridge.mGosuSDK;
		UnityPlayer.currentActivity.runOnUiThread(
				new Runnable() {
					@Override
					public void run() {
							// jsonContent is passed as is, with no parsing on this side.
							mGosuSDK.trackingCustomEventAF(context, jsonContent);
					}
				}
		);
	}
	//#endregion AF Event

	//#region For firebase
	public static void FirebaseTrackingEvent(final String eventName, final String jsonContent){
		final Gosu mGosuSDK = SdkBridge.mGosuSDK;
		UnityPlayer.currentActivity.runOnUiThread(
				new Runnable() {
					@Override
					public void run() {
						mGosuSDK.trackingEventOnFirebase(eventName, jsonContent);
					}
				}
		);
	}

	public static void TrackingScreenOnFirebase(final String screenName, final String classOverride){
		final Gosu mGosuSDK = SdkBridge.mGosuSDK;
		UnityPlayer.currentActivity.runOnUiThread(
				new Runnable() {
					@Override
					public void run() {
						// Reads currentActivity again on the UI thread, not the context captured
						// at call time as the AF methods do.
						mGosuSDK.trackingScreenOnFirebase(UnityPlayer.currentActivity, screenName, classOverride);
					}
				}
		);
	}

	public static void UserPropertiesOnFirebase(final String name, final String value){
		final Gosu mGosuSDK = SdkBridge.mGosuSDK;
		UnityPlayer.currentActivity.runOnUiThread(
				new Runnable() {
					@Override
					public void run() {
						mGosuSDK.setUserPropertiesOnFirebase(name, value);
					}
				}
		);
	}
	//#endregion For firebase

	//#region IAP
	public static void PaymentIAP(final String userName, final String sku, final String serverID,
						   final String orderID, final String orderInfo, final String amount,
						   final String characterID, final String extraInfo){
		final Context context = UnityPlayer.currentActivity;
		UnityPlayer.currentActivity.runOnUiThread(
				new Runnable() {
					@Override
					public void run() {
						// Every argument is passed through as a string, including amount. The
						// result is reported under "PaymentIAP".
						mGosuSDK.payment_iap(context, userName, sku, serverID, orderID, orderInfo,
								amount, characterID, extraInfo, new Gosu.OnPaymentIAPListener() {
									@Override
									public void onPaymentSuccessful(String message) {
										JSONObject obj = new JSONObject();
										try {
											obj.put("status", 1);
											obj.put("message", message);
										} catch (Exception e) {
											e.printStackTrace();
										}
										callBackToUnityFunc("PaymentIAP", obj.toString());
									}

									@Override
									public void onPaymentFailed(String error, int code, String sku) {
										JSONObject obj = new JSONObject();
										try {
											obj.put("status", 0);
											obj.put("errorcode", code);
											obj.put("message", error);
										} catch (Exception e) {
											e.printStackTrace();
										}
										callBackToUnityFunc("PaymentIAP", obj.toString());
									}
								}
						);
					}
				}
		);
	}
	//#endregion IAP

	//#region Share Facebook
	public static void ShareLinkToFacebook(final String link) {
		UnityPlayer.currentActivity.runOnUiThread (
				new Runnable() {
					@Override
					public void run() {
						// The three share methods differ only in the SDK call and message texts.
						// Each of the Facebook callbacks onSuccess, onCancel and onError sends
						// exactly one reply under the method's own name.
						mGosuSDK.shareLinkToFacebook(link, new FacebookCallback<Sharer.Result>() {
							@Override
							public void onSuccess(Sharer.Result result) {
								JSONObject obj = new JSONObject();
								try {
									obj.put("status", 1);
									obj.put("message", "You have share link to Facebook success!");
								} catch (Exception e) {
									e.printStackTrace();
								}
								callBackToUnityFunc("ShareLinkToFacebook", obj.toString());
							}

							@Override
							public void onCancel() {
								JSONObject obj = new JSONObject();
								try {
									obj.put("status", 0);
									obj.put("message", "You cancel share link to Facebook!");
								} catch (Exception e) {
									e.printStackTrace();
								}
								callBackToUnityFunc("ShareLinkToFacebook", obj.toString());
							}

							@Override public void onError(FacebookException e) {
								JSONObject obj = new JSONObject();
								try {
									obj.put("status", 0);
									// org.json's put with a null value removes the key, so an
									// exception without a message gives {"status":0} with no
									// "message".
									obj.put("message", e.getMessage());
								} catch (Exception e2) {
									e2.printStackTrace();
								}
								callBackToUnityFunc("ShareLinkToFacebook", obj.toString());
							}
						});
					}
				}
		);

	}

	/**
	 * The Bitmap is handed to the SDK as is. Nothing here scales, copies or recycles it.
	 */
	public static void SharePhotoToFacebook(final Bitmap image) {
		UnityPlayer.currentActivity.runOnUiThread (
				new Runnable() {
					@Override
					public void run() {
						mGosuSDK.sharePhotoToFacebook(image, new FacebookCallback<Sharer.Result>() {
							@Override
							public void onSuccess(Sharer.Result result) {
								JSONObject obj = new JSONObject();
								try {
									obj.put("status", 1);
									obj.put("message", "You have share photo to Facebook success!");
								} catch (Exception e) {
									e.printStackTrace();
								}
								callBackToUnityFunc("SharePhotoToFacebook", obj.toString());
							}

							@Override
							public void onCancel() {
								JSONObject obj = new JSONObject();
								try {
									obj.put("status", 0);
									obj.put("message", "You cancel share photo to Facebook!");
								} catch (Exception e) {
									e.printStackTrace();
								}
								callBackToUnityFunc("SharePhotoToFacebook", obj.toString());
							}

							@Override public void onError(FacebookException e) {
								JSONObject obj = new JSONObject();
								try {
									obj.put("status", 0);
									obj.put("message", e.getMessage());
								} catch (Exception e2) {
									e2.printStackTrace();
								}
								callBackToUnityFunc("SharePhotoToFacebook", obj.toString());
							}
						});
					}
				}
		);

	}

	/**
	 * The Uri is passed through unchanged, and the same callback pattern reports success, cancel
	 * or error.
	 */
	public static void ShareVideoToFacebook(final Uri videoPath) {
		UnityPlayer.currentActivity.runOnUiThread (
				new Runnable() {
					@Override
					public void run() {
						mGosuSDK.shareVideoToFacebook(videoPath, new FacebookCallback<Sharer.Result>() {
							@Override
							public void onSuccess(Sharer.Result result) {
								JSONObject obj = new JSONObject();
								try {
									obj.put("status", 1);
									obj.put("message", "You have share video to Facebook success!");
								} catch (Exception e) {
									e.printStackTrace();
								}
								callBackToUnityFunc("ShareVideoToFacebook", obj.toString());
							}

							@Override
							public void onCancel() {
								JSONObject obj = new JSONObject();
								try {
									obj.put("status", 0);
									obj.put("message", "You cancel share video to Facebook!");
								} catch (Exception e) {
									e.printStackTrace();
								}
								callBackToUnityFunc("ShareVideoToFacebook", obj.toString());
							}

							@Override public void onError(FacebookException e) {
								JSONObject obj = new JSONObject();
								try {
									obj.put("status", 0);
									obj.put("message", e.getMessage());
								} catch (Exception e2) {
									e2.printStackTrace();
								}
								callBackToUnityFunc("ShareVideoToFacebook", obj.toString());
							}
						});
					}
				}
		);

	}
	//#endregion Share Facebook

	public static void callBackToUnityFunc(String function, String msg) {
		// An empty name counts as unset, like null. mCallbackFunctionName is not checked.
		if (mGameObjectName != null && !mGameObjectName.isEmpty()) {
			String send_msg = function;
			if (msg != null)
				send_msg = send_msg + ";" + msg;
			UnityPlayer.UnitySendMessage(mGameObjectName, mCallbackFunctionName, send_msg);
		} else {
			Log.e("CallBackToUnityFunc", "gameObject is null, please set gameObject first>" + function + "_" + msg);
		}
	}
}
