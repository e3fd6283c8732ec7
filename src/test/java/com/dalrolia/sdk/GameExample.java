/*
 * Runs the SDK once as a game would and prints what happens. It points the SDK at a local
 * StandInServer, starts SdkActivity, inits the bridge with the game object and callback names,
 * logs in as a guest and logs out. It then prints every message the game object received, the
 * activity the SDK asked to start and the carrier name. It does not extend SdkTestBase, so none of
 * that class's static resets run first.
 */
package com.dalrolia.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.dalrolia.sdk.unity.SdkActivity;
import com.dalrolia.sdk.unity.SdkBridge;
import com.dalrolia.sdk.utils.GosuSDKConstant;
import com.tormevel.lib.GrepLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * The game's part, played once: mvn -q test -Dtest=GameExample. Not part of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

	@Test
	public void playAsAGame() throws Exception {
		StandInServer server = new StandInServer();
		// Both servers point at the same local server, set before anything sends a request.
		GosuSDKConstant.id_server = server.url();
		GosuSDKConstant.pay_server = server.url();
		GosuSDKConstant.game_id = "game1";
		System.out.println("Stand-in ID and pay server at " + server.url());

		// Android starts the game's activity, which creates the SDK.
		SdkActivity activity = Robolectric.buildActivity(SdkActivity.class).setup().get();
		TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// Gives the last print line a network operator name to report.
		shadowOf(telephony).setNetworkOperatorName("Viettel");

		// The game's scripts.
		SdkBridge.InitSdkService("GameObject", "OnSdkMessage");
		SdkBridge.Login();
		// The player taps "Play as Guest"; the welcome bar shows for 3 s.
		SdkTestBase.tap(SdkTestBase.awaitShowing(DialogMain.class), "Play as Guest");
		SdkTestBase.awaitGameMessage("Login", 1);
		// The activity the SDK asked to start after login, printed as its intent.
		System.out.println("SDK asked for: " + shadowOf(activity).getNextStartedActivityForResult().intent);
		SdkBridge.Logout();
		SdkTestBase.awaitGameMessage("Logout", 1);

		// Each entry is "function;json" as the game object received it.
		for (String message : SdkTestBase.gameMessages())
			System.out.println("Game received: " + message);
		System.out.println("Carrier: " + GrepLib.getCarrierName(activity));
		server.stop();
	}
}
