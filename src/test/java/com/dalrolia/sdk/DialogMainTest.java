/*
 * Tests the main login choice. Facebook and Google logins are completed by feeding results to the
 * activity, a server refusal is shown with its error code, and the dialogs must build without the
 * class-path icons. When a token is already saved, Login skips the dialogs and refreshes it; when
 * the server no longer knows it, Login clears it and shows the choice again.
 */
package com.dalrolia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dalrolia.sdk.unity.SdkBridge;
import com.dalrolia.sdk.utils.GosuSDKConstant;
import com.dalrolia.sdk.utils.GosuSDKUtils;
import com.dalrolia.sdk.utils.ServiceHelper;
import com.facebook.login.widget.LoginButton;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

public class DialogMainTest extends SdkTestBase {

	/**
	 * The short settle lets the tap start the activity before the shadow is asked; the result is
	 * null if nothing was started.
	 */
	private ShadowActivity.IntentForResult tapAndGetStarted(DialogMain main, String button) {
		tap(main, button);
		settleFor(Duration.ofMillis(100));
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	@Test
	public void facebookLoginGoesThroughGraphToTheGame() throws Exception {
		SdkBridge.Login();
		DialogMain main = awaitShowing(DialogMain.class);
		Intent login = tapAndGetStarted(main, "Login with Facebook").intent;
		assertEquals(LoginButton.ACTION_LOGIN, login.getAction());
		// A cancelled result with an "error" extra is shown to the player after the fixed prefix.
		shadowOf(activity).receiveResult(login, Activity.RESULT_CANCELED, new Intent().putExtra("error", "Network down"));
		assertEquals("Can't login with facebook. Network down", awaitAlert());

		// The same dialog stays open after the failure, so it is tapped again without reopening.
		login = tapAndGetStarted(main, "Login with Facebook").intent;
		shadowOf(activity).receiveResult(login, Activity.RESULT_OK,
				new Intent().putExtra("id", "fb42").putExtra("name", "Lan Anh").putExtra("email", "lan@example.org"));
		JSONObject message = awaitGameMessage("Login", 1);
		assertEquals(1, message.getInt("status"));
		assertEquals("Lan Anh", message.getString("username"));
	}

	@Test
	public void googleLoginIgnoresACancelAndReachesTheGame() throws Exception {
		SdkBridge.Login();
		DialogMain main = awaitShowing(DialogMain.class);
		ShadowActivity.IntentForResult signIn = tapAndGetStarted(main, "Login with Google");
		assertEquals(GosuSDKConstant.SIGNIN_GG_RQ_CODE, signIn.requestCode);
		// A cancelled Google sign-in with no data shows no alert and leaves the choice showing.
		shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
		settleFor(Duration.ofSeconds(1));
		assertNull(alertMessage());
		assertTrue(main.isShowing());

		shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtra("email", "lan@example.org"));
		assertEquals("lan@example.org", awaitGameMessage("Login", 1).getString("username"));
	}

	@Test
	public void googleLoginShowsTheServersRefusal() {
		SdkBridge.Login();
		ShadowActivity.IntentForResult signIn = tapAndGetStarted(awaitShowing(DialogMain.class), "Login with Google");
		shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtra("email", "not-an-email"));
		assertEquals("Invalid email", awaitAlert());
		// The alert title carries the server's error code, here -3.
		assertEquals("Error -3", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// A refused login sends no Login message.
		assertTrue(messagesOf("Login").isEmpty());
	}

	@Test
	public void iconsFromTheDrawablesAloneStillBuildTheLoginDialogs() throws Exception {
		hideClassPathIcons();
		SdkBridge.Login();
		tap(awaitShowing(DialogMain.class), "Login with ID");
		// Back from the ID login, then guest login, shows that both dialogs were built.
		awaitShowing(DialogLoginID.class).findViewById(101).performClick();
		tap(awaitShowing(DialogMain.class), "Play as Guest");
		assertEquals(1, awaitGameMessage("Login", 1).getInt("status"));
	}

	@Test
	public void savedTokenIsRefreshedOnTheNextLogin() throws Exception {
		// The first login saves a token; the second Login finds it and refreshes it without any
		// dialog.
		JSONObject first = loginAsGuest();
		String oldToken = GosuSDKUtils.getAccessToken(activity);
		SdkBridge.Login();
		JSONObject second = awaitGameMessage("Login", 2);
		// Same user id, but a new token.
		assertEquals(first.getString("userid"), second.getString("userid"));
		assertNotEquals(oldToken, second.getString("accesstoken"));
		// The old token is then refused by the profile endpoint, asked directly with a blocking
		// GET.
		assertTrue(ServiceHelper.get(server.url() + "/auth/profile2?", "access_token=" + oldToken, "text/plain").contains("invalid_token"));
		// The refresh path never shows the main choice.
		assertNull(showing(DialogMain.class));
	}

	@Test
	public void expiredTokenLogsOutAndShowsTheLoginsAgain() {
		// The server does not know this token, so Login clears it, shows the choices and sends no
		// Login message.
		GosuSDKUtils.saveAccessToken(activity, "expired-token");
		SdkBridge.Login();
		awaitShowing(DialogMain.class);
		assertEquals("", GosuSDKUtils.getAccessToken(activity));
		assertTrue(messagesOf("Login").isEmpty());
	}
}
