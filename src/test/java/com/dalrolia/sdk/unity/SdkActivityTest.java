/*
 * Robolectric checks of SdkActivity and SdkBridge, run on the activity and controller that
 * SdkTestBase sets up. The first test follows one Gosu instance through several steps: a guest
 * login that asks for the overlay permission, the floating view that appears once that permission
 * is granted, and the view hiding and showing on pause and resume. It then checks the view's
 * removal on destroy and the pause, resume and quit lines logged under UnityPlayer. The other
 * tests cover messages sent to Unity with and without a game object, the text form of SdkMessage,
 * and the carrier name.
 */
package com.dalrolia.sdk.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;

import com.dalrolia.sdk.Gosu;
import com.dalrolia.sdk.SdkTestBase;
import com.dalrolia.sdk.utils.GosuSDKConstant;
import com.tormevel.lib.GrepLib;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;

public class SdkActivityTest extends SdkTestBase {

	/**
	 * Looks for an exact message among Robolectric's captured logs for the UnityPlayer tag.
	 */
	private static boolean playerLogged(String line) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer"))
			if (item.msg.equals(line))
				return true;
		return false;
	}

	@Test
	public void createsTheSdkOnceAndRoutesResultsAndLifecycle() throws Exception {
		Gosu sdk = SdkBridge.mGosuSDK;
		assertSame(sdk, Gosu.mGosu);

		loginAsGuest();
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(GosuSDKConstant.FLOATING_RQ_CODE, request.requestCode);
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
		assertEquals("package:" + activity.getPackageName(), request.intent.getDataString());
		assertNull(floatingView());
		// Overlay drawing is granted in the shadow before the settings screen's result is
		// delivered.
		ShadowSettings.setCanDrawOverlays(true);
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
		// Lets posted work run for 100 ms before the view is looked up.
		settleFor(java.time.Duration.ofMillis(100));
		View floating = floatingView();
		assertTrue(floating.isAttachedToWindow());

		controller.pause();
		assertEquals(View.GONE, floating.getVisibility());
		assertTrue(playerLogged("pause"));
		controller.resume();
		assertEquals(View.VISIBLE, floating.getVisibility());
		assertTrue(playerLogged("resume"));

		controller.pause().stop().destroy();
		assertNull(floatingView());
		assertTrue(playerLogged("quit"));

		// A second activity reuses the Gosu already made rather than creating another.
		org.robolectric.Robolectric.buildActivity(SdkActivity.class).setup();
		assertSame(sdk, SdkBridge.mGosuSDK);
	}

	@Test
	public void aMessageWithoutGameObjectIsOnlyLogged() throws Exception {
		SdkBridge.callBackToUnityFunc("Login", null);
		assertEquals("[Login]", gameMessages().toString());
		// With no game object, the message is not counted again and goes to the
		// CallBackToUnityFunc log as name_payload.
		SdkBridge.setGameObjectName(null);
		SdkBridge.callBackToUnityFunc("Login", "{\"status\":0}");
		assertEquals(1, gameMessages().size());
		assertEquals("gameObject is null, please set gameObject first>Login_{\"status\":0}",
				ShadowLog.getLogsForTag("CallBackToUnityFunc").get(0).msg);
	}

	@Test
	public void sdkMessageAndCarrierName() throws Exception {
		SdkMessage message = new SdkMessage("Login", "ok", new JSONObject().put("userid", "7"));
		message.putValue("username", "lan");
		assertTrue(message.hasKey("username"));
		// The text is the name, a colon, the status, then ";OnMsg:" and the JSON, with the key
		// from putValue added to that JSON.
		assertEquals("Login:ok;OnMsg:{\"userid\":\"7\",\"username\":\"lan\"};", message.toString());

		TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setNetworkOperatorName("Viettel");
		assertEquals("Viettel", GrepLib.getCarrierName(activity));
	}
}
