/*
 * End-to-end tests of ID login, binding a guest to an ID account, and phone-code confirmation,
 * each started through SdkBridge.Login and driven tap by tap against the test server. A refusal is
 * read from the alert, the alert is dismissed and the dialog must still be showing. Success is
 * seen as a Login message to the game object.
 */
package com.dalrolia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalrolia.sdk.unity.SdkBridge;
import com.dalrolia.sdk.utils.GosuSDKConstant;
import com.dalrolia.sdk.utils.GosuSDKUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class DialogLoginIDTest extends SdkTestBase {

	/** Taps the button, waits for the alert, closes it and returns its message. */
	private static String refusal(DialogLoginID dialog, String button) {
		// Resetting first makes awaitAlert wait for the alert raised by this tap, not an earlier
		// one.
		ShadowAlertDialog.reset();
		tap(dialog, button);
		String message = awaitAlert();
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		assertTrue(dialog.isShowing());
		return message;
	}

	@Test
	public void idLoginRefusesEmptyFieldsAndWrongPasswordsThenReachesTheGame() throws Exception {
		server.addIdAccount("alice", "secret");
		SdkBridge.Login();
		tap(awaitShowing(DialogMain.class), "Login with ID");
		DialogLoginID login = awaitShowing(DialogLoginID.class);
		// Back (id 101) from the ID login returns to the main choice, and the ID login can then be
		// opened again.
		login.findViewById(101).performClick();
		tap(awaitShowing(DialogMain.class), "Login with ID");
		login = awaitShowing(DialogLoginID.class);

		type(login, "Username", "alice");
		// With only the username filled, the empty-fields message is shown.
		assertEquals("Please enter your username and password.", refusal(login, "Login"));
		type(login, "Password", "wrong");
		assertEquals("Wrong username or password", refusal(login, "Login"));
		type(login, "Password", "secret");
		tap(login, "Login");
		assertEquals("alice", awaitGameMessage("Login", 1).getString("username"));
	}

	@Test
	public void guestLinkRefusesATakenNameThenReachesTheGameAsAnIdAccount() throws Exception {
		server.addIdAccount("taken", "x");
		SdkBridge.Login();
		tap(awaitShowing(DialogMain.class), "Play as Guest");
		// For a guest, Bind on the welcome bar opens DialogLinkID.
		tap(awaitWelcomeBar(), "Bind");
		DialogLinkID link = awaitShowing(DialogLinkID.class);
		type(link, "Username", "taken");
		type(link, "Password", "pw");
		assertEquals("Username already exists", refusal(link, "Bind"));
		type(link, "Username", "lan");
		tap(link, "Bind");
		assertEquals("lan", awaitGameMessage("Login", 1).getString("username"));
		// After the bind, the saved guest flag is false.
		assertFalse(GosuSDKUtils.getFlagGuest(activity));
	}

	@Test
	public void phoneCodeIsSentThenConfirmedOrRefused() throws Exception {
		SdkBridge.Login();
		tap(awaitShowing(DialogMain.class), "Play as Guest");
		DialogSecurity bar = awaitWelcomeBar();
		// Clearing the guest flag makes the same Bind open the phone-code dialog instead of the
		// link dialog.
		GosuSDKUtils.saveFlagGuest(activity, false);
		tap(bar, "Bind");
		DialogGetCode getCode = awaitShowing(DialogGetCode.class);
		assertEquals("Please enter your phone number.", refusal(getCode, "Send"));
		type(getCode, "Phone", "0901234567");
		// A successful send is also shown as an alert, so refusal reads it too.
		assertEquals("Code sent", refusal(getCode, "Send"));
		String code = server.lastSmsCode("0901234567");
		// Appending a digit gives a code the server rejects.
		type(getCode, "Code", code + "9");
		assertEquals("Wrong code", refusal(getCode, "Send"));
		type(getCode, "Code", code);
		tap(getCode, "Send");
		awaitGameMessage("Login", 1);
		// A confirmed code sets SmsStatus to 1; launchGame resets it to 0.
		assertEquals(1, GosuSDKConstant.SmsStatus);
	}
}
