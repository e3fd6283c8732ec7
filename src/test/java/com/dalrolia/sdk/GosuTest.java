package com.dalrolia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalrolia.sdk.unity.SdkBridge;
import com.dalrolia.sdk.utils.GosuSDKUtils;

import org.json.JSONObject;
import org.junit.Test;

public class GosuTest extends SdkTestBase {

	@Test
	public void guestLoginReachesTheGame() throws Exception {
		loginAsGuest();
		JSONObject login = new JSONObject(lastMessage("Login").substring("Login;".length()));
		assertEquals(1, login.getInt("status"));
		assertEquals(GosuSDKUtils.getAccessToken(activity), login.getString("accesstoken"));
		assertTrue(login.getString("username").startsWith("Guest"));
	}

	@Test
	public void logoutSucceedsOnlyWhenSignedIn() {
		SdkBridge.Logout();
		assertEquals("Logout;{\"status\":0}", awaitGameMessage("Logout"));
		loginAsGuest();
		SdkBridge.Logout();
		settle(() -> gameMessages().size() == 3);
		assertEquals("Logout;{\"status\":1}", lastMessage("Logout"));
		assertEquals("", GosuSDKUtils.getAccessToken(activity));
	}
}
