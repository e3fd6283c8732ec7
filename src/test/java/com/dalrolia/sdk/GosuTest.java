/*
 * Tests Gosu's top-level flows through SdkBridge: a guest login and the analytics and app-open
 * reports it triggers, logout with and without a session, the in-app purchase path from the
 * billing result to the pay server, tracking events forwarded to AppsFlyer and Firebase, and
 * Facebook share results. Outcomes are checked from the game's messages, from Log output by tag,
 * and from what the test server recorded.
 */
package com.dalrolia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.android.billingclient.api.BillingClient;
import com.dalrolia.sdk.unity.SdkBridge;
import com.dalrolia.sdk.utils.GosuSDKUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;

public class GosuTest extends SdkTestBase {

	@Test
	public void guestLoginReachesTheGame() throws Exception {
		JSONObject login = loginAsGuest();
		assertEquals(1, login.getInt("status"));
		// The token sent to the game is the same one saved in preferences.
		assertEquals(GosuSDKUtils.getAccessToken(activity), login.getString("accesstoken"));
		assertTrue(login.getString("username").startsWith("Guest"));
		// Login also sets the Firebase user id and sends an AppsFlyer af_login event with the user
		// id as customer.
		assertTrue(logs("FirebaseAnalytics").contains("user id " + login.getString("userid")));
		assertTrue(logs("AppsFlyer").stream().anyMatch(line -> line.startsWith("event af_login")
				&& line.endsWith("customer=" + login.optString("userid"))));
		// The login itself posts one app-open with the new token; the bridge call then posts a
		// second carrying the role fields and the game id.
		settle(() -> server.appOpens().size() == 1);
		assertEquals(login.getString("accesstoken"), server.appOpens().get(0).get("access_token"));

		SdkBridge.gosuTrackingAppOpen("s1", "r9", "Knight");
		settle(() -> server.appOpens().size() == 2);
		assertEquals("Knight", server.appOpens().get(1).get("role_name"));
		assertEquals("game1", server.appOpens().get(1).get("game_id"));
	}

	@Test
	public void logoutSucceedsOnlyWhenSignedIn() throws Exception {
		SdkBridge.Logout();
		// Logout with no session reports status 0.
		assertEquals(0, awaitGameMessage("Logout", 1).getInt("status"));
		// With overlay permission granted, login attaches the floating view directly and starts no
		// activity.
		ShadowSettings.setCanDrawOverlays(true);
		loginAsGuest();
		assertTrue(floatingView().isAttachedToWindow());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		SdkBridge.Logout();
		assertEquals(1, awaitGameMessage("Logout", 2).getInt("status"));
		// A successful logout clears the token and removes the floating view.
		assertEquals("", GosuSDKUtils.getAccessToken(activity));
		assertNull(floatingView());
	}

	@Test
	public void paymentNeedsAPaidPurchaseThatThePayServerAccepts() throws Exception {
		loginAsGuest();
		// The billing client gives USER_CANCELED unless told otherwise, returned as errorcode with
		// status 0.
		SdkBridge.PaymentIAP("player", "gems_100", "s1", "order-1", "100 gems", "22000", "hero", "x");
		JSONObject unpaid = awaitGameMessage("PaymentIAP", 1);
		assertEquals(0, unpaid.getInt("status"));
		assertEquals(BillingClient.BillingResponseCode.USER_CANCELED, unpaid.getInt("errorcode"));

		// This marks only the next purchase as paid, so each paid attempt needs its own call.
		BillingClient.setNextPurchasePaid();
		SdkBridge.PaymentIAP("player", "gems_100", "s1", "order-1", "100 gems", "22000", "hero", "x");
		JSONObject paid = awaitGameMessage("PaymentIAP", 2);
		assertEquals(1, paid.getInt("status"));
		assertTrue(paid.getString("message").contains("order-1"));

		BillingClient.setNextPurchasePaid();
		// The same order id again is refused by the pay server as already processed.
		SdkBridge.PaymentIAP("player", "gems_100", "s1", "order-1", "100 gems", "22000", "hero", "x");
		JSONObject again = awaitGameMessage("PaymentIAP", 3);
		assertEquals(0, again.getInt("status"));
		assertTrue(again.getString("message").contains("already processed"));
	}

	private static List<String> logs(String tag) {
		// The message text of every log line under that tag, in order.
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			lines.add(item.msg);
		return lines;
	}

	@Test
	public void trackingEventsReachAppsFlyerAndFirebase() {
		SdkBridge.AFTrackingEvent(SdkBridge.AF_LEVEL_ACHIEVED, "7");
		// Event number 9 produces no event and the non-JSON text is dropped, which leaves exactly
		// two events.
		SdkBridge.AFTrackingEvent(9, "ignored");
		SdkBridge.AFTrackingEventCustom("{\"event_name\":\"boss_killed\",\"event_values\":{\"boss\":\"dragon\"}}");
		SdkBridge.AFTrackingEventCustom("not json");
		SdkBridge.FirebaseTrackingEvent("shop_open", "{\"tab\":\"gems\"}");
		SdkBridge.TrackingScreenOnFirebase("shop", "ShopScreen");
		SdkBridge.UserPropertiesOnFirebase("vip", "3");
		settleFor(java.time.Duration.ofMillis(200));
		List<String> events = logs("AppsFlyer");
		// Keeps only the event lines, dropping any other AppsFlyer log output.
		events.removeIf(line -> !line.startsWith("event "));
		assertEquals(2, events.size());
		assertTrue(events.get(0), events.get(0).startsWith("event af_level_achieved {af_level=7}"));
		assertTrue(events.get(1), events.get(1).startsWith("event boss_killed {boss=dragon}"));
		// The Firebase log holds the event with its parameter, the screen with its class and the
		// activity's name, and the user property, in call order.
		assertEquals(List.of("event shop_open tab=gems", "screen shop class=ShopScreen in unity.SdkActivity",
				"user property vip=3"), logs("FirebaseAnalytics"));
	}

	@Test
	public void shareOutcomesReachTheGame() throws Exception {
		// The link share is started as an activity for result; its result becomes the
		// ShareLinkToFacebook message.
		SdkBridge.ShareLinkToFacebook("https://example.org/game");
		Intent share = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("link https://example.org/game", share.getStringExtra("content"));
		shadowOf(activity).receiveResult(share, Activity.RESULT_OK, new Intent().putExtra("post_id", "p1"));
		assertEquals(1, awaitGameMessage("ShareLinkToFacebook", 1).getInt("status"));

		SdkBridge.SharePhotoToFacebook(Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888));
		share = shadowOf(activity).getNextStartedActivityForResult().intent;
		// A cancel with no data gives the fixed cancel message.
		shadowOf(activity).receiveResult(share, Activity.RESULT_CANCELED, null);
		assertEquals("You cancel share photo to Facebook!", awaitGameMessage("SharePhotoToFacebook", 1).getString("message"));

		SdkBridge.ShareVideoToFacebook(Uri.parse("file:///sdcard/clip.mp4"));
		share = shadowOf(activity).getNextStartedActivityForResult().intent;
		// A cancel with an "error" extra gives status 0 with the error text as the message.
		shadowOf(activity).receiveResult(share, Activity.RESULT_CANCELED, new Intent().putExtra("error", "Video too long"));
		JSONObject error = awaitGameMessage("ShareVideoToFacebook", 1);
		assertEquals(0, error.getInt("status"));
		assertEquals("Video too long", error.getString("message"));
	}
}
