/*
 * Tests the welcome bar shown after login. For a guest it offers Bind, which opens the link dialog
 * and stops the pending Login message. Logout on it clears the token and returns to the choices. A
 * maintenance status from the server shows the server's text and never sends the Login message.
 */
package com.dalrolia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.dalrolia.sdk.unity.SdkBridge;
import com.dalrolia.sdk.utils.GosuSDKConstant;
import com.dalrolia.sdk.utils.GosuSDKUtils;

import org.junit.Test;

import java.time.Duration;

public class DialogSecurityTest extends SdkTestBase {

	private void playAsGuest() {
		SdkBridge.Login();
		tap(awaitShowing(DialogMain.class), "Play as Guest");
	}

	@Test
	public void guestBarOffersBindWhichOpensTheLink() {
		playAsGuest();
		DialogSecurity bar = awaitWelcomeBar();
		TextView bind = (TextView) view(bar, "Bind");
		// view() asserts that the welcome text is there; it includes the game id game1.
		view(bar, "Welcome, game1 - Guest bind account to save your progress.");
		bind.performClick();
		assertNotNull(awaitShowing(DialogLinkID.class));
		// Four seconds outlasts the bar's three-second countdown, so no Login message proves
		// opening Bind cancelled it.
		settleFor(Duration.ofSeconds(4));
		assertTrue(messagesOf("Login").isEmpty());
	}

	@Test
	public void logoutOnTheBarClearsTheTokenAndShowsTheLoginsAgain() throws Exception {
		server.addIdAccount("alice", "secret");
		SdkBridge.Login();
		tap(awaitShowing(DialogMain.class), "Login with ID");
		DialogLoginID login = awaitShowing(DialogLoginID.class);
		type(login, "Username", "alice");
		type(login, "Password", "secret");
		tap(login, "Login");
		DialogSecurity bar = awaitWelcomeBar();
		tap(bar, "Logout");
		assertEquals("", GosuSDKUtils.getAccessToken(activity));
		DialogMain logins = awaitShowing(DialogMain.class);
		// Four seconds outlasts the countdown, so no Login message proves Logout cancelled it.
		settleFor(Duration.ofSeconds(4));
		assertTrue(messagesOf("Login").isEmpty());

		tap(logins, "Play as Guest");
		awaitGameMessage("Login", 1);
		// Without overlay permission granted, the fresh guest login starts exactly one activity
		// for result, with the floating request code, and nothing after it.
		assertEquals(GosuSDKConstant.FLOATING_RQ_CODE, shadowOf(activity).getNextStartedActivityForResult().requestCode);
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void maintenanceShowsTheServersMessageAndKeepsTheLogin() {
		server.setMaintenance("game1", "Down for maintenance until 10:00");
		playAsGuest();
		awaitShowing(DialogSecurity.class);
		assertEquals("Down for maintenance until 10:00", awaitAlert());
		settleFor(Duration.ofSeconds(4));
		// The countdown has passed and still no Login message is sent during maintenance.
		assertTrue(messagesOf("Login").isEmpty());
	}
}
