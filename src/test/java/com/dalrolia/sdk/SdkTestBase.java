/*
 * Base for the SDK tests under Robolectric. Before each test it starts a fresh StandInServer,
 * points GosuSDKConstant at it, resets the SDK's static state and the log, launches SdkActivity
 * and inits the bridge with the game object names. Helpers then act as player and game: they find
 * views by their text or hint, tap and type, and wait by stepping the main looper while requests
 * on other threads finish. Game messages are read back from the UnityPlayer log tag, each as
 * "function;json". After each test the server stops and any hidden icons folder is renamed back.
 */
package com.dalrolia.sdk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrolia.sdk.unity.SdkActivity;
import com.dalrolia.sdk.unity.SdkBridge;
import com.dalrolia.sdk.utils.GosuSDKConstant;
import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Starts the stand-in server, points the SDK at it and launches SdkActivity, as a game would; the
 * game object then hears every message. Helpers drive the dialogs as a player would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
	/**
	 * A new server for each test, stopped in stopServer.
	 */
	protected StandInServer server;
	protected ActivityController<SdkActivity> controller;
	protected SdkActivity activity;
	/**
	 * Set only by hideClassPathIcons; while it is non-null, stopServer renames the folder back.
	 */
	private File hiddenIcons;

	@Before
	public void launchGame() throws Exception {
		server = new StandInServer();
		GosuSDKConstant.id_server = server.url();
		GosuSDKConstant.pay_server = server.url();
		GosuSDKConstant.game_id = "game1";
		// Statics survive from one test to the next in the same JVM, so the login flags, SMS
		// status, the Facebook token, Google's last sign-in and the bridge's init flag are reset
		// before the activity is built; without this a login in one test would carry into the
		// next.
		GosuSDKConstant.isGuest = false;
		GosuSDKConstant.isLogin = false;
		GosuSDKConstant.SmsStatus = 0;
		AccessToken.setCurrentAccessToken(null);
		setStatic(GoogleSignIn.class, "lastSignedIn", null);
		setStatic(SdkBridge.class, "IsInit", false);
		// Game messages are read from the log, so clearing it also empties them.
		ShadowLog.clear();
		// setup() takes the activity through create, start and resume.
		controller = Robolectric.buildActivity(SdkActivity.class).setup();
		activity = controller.get();
		// From here on, messages go to GameObject.OnSdkMessage, the prefix gameMessages filters
		// on.
		SdkBridge.InitSdkService("GameObject", "OnSdkMessage");
	}

	@After
	public void stopServer() {
		server.stop();
		if (hiddenIcons != null)
			hiddenIcons.renameTo(new File(hiddenIcons.getPath().replace(".hidden", "")));
	}

	/** Takes the icons off the class path until the test ends, as a build that packs no Java resources. */
	protected void hideClassPathIcons() throws Exception {
		// The folder is found next to DialogMain's class on the class path; File(URI) needs a
		// file: URI, so the resources must be a folder on disk.
		File icons = new File(DialogMain.class.getResource("icons").toURI());
		hiddenIcons = new File(icons.getPath() + ".hidden");
		// The test fails here if the folder cannot be renamed.
		assertTrue(icons.renameTo(hiddenIcons));
	}

	protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Runs the main looper, 100 ms of its clock at a time, while requests run, until done. */
	protected static void settle(BooleanSupplier done) {
		// At most 600 steps of 100 ms looper time and 10 ms real sleep each, i.e. 60 s of looper
		// time and about 6 s of sleeping before "timed out".
		for (int i = 0; i < 600; i++) {
			step();
			if (done.getAsBoolean())
				return;
		}
		fail("timed out");
	}

	/** Runs the main looper for that long, with requests in flight let through. */
	protected static void settleFor(Duration duration) {
		// 4 s gives 40 steps; anything under 100 ms, such as 50 ms, still gives one step.
		for (long t = 0; t < duration.toMillis(); t += 100)
			step();
	}

	/** 100 ms of the main looper's clock, then 10 real ms for requests on other threads. */
	private static void step() {
		// Runs the main-thread tasks that fall due within the next 100 ms of the fake clock, such
		// as timers and posted callbacks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		try {
			// The real sleep gives request threads time to finish and post their results to the
			// main looper.
			Thread.sleep(10);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** The floating view that Gosu shows for a signed-in player, or null. */
	protected static View floatingView() throws Exception {
		Field field = Gosu.class.getDeclaredField("mFloatingView");
		field.setAccessible(true);
		// Reads the private field of the static Gosu.mGosu instance.
		return (View) field.get(Gosu.mGosu);
	}

	/** What the game object received through UnityPlayer.UnitySendMessage. */
	protected static List<String> gameMessages() {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer"))
			if (item.msg.startsWith("GameObject.OnSdkMessage: "))
				messages.add(item.msg.substring("GameObject.OnSdkMessage: ".length()));
		return messages;
	}

	/** Waits for the nth message (from 1) of that function and returns its JSON. */
	protected static JSONObject awaitGameMessage(final String function, final int nth) throws JSONException {
		settle(() -> messagesOf(function).size() >= nth);
		// Cuts the function name and its ';', leaving the JSON; with nth 2 it waits for at least
		// two messages and parses the second.
		return new JSONObject(messagesOf(function).get(nth - 1).substring(function.length() + 1));
	}

	protected static List<String> messagesOf(String function) {
		List<String> found = new ArrayList<String>();
		for (String message : gameMessages())
			if (message.startsWith(function + ";"))
				found.add(message);
		return found;
	}

	protected static String alertMessage() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// Null when no alert exists or the latest was dismissed, so a closed alert is not read
		// again.
		return alert == null || !alert.isShowing() ? null : shadowOf(alert).getMessage().toString();
	}

	protected static String awaitAlert() {
		settle(() -> alertMessage() != null);
		return alertMessage();
	}

	/** The showing dialog of that class, or null. */
	@SuppressWarnings("unchecked")
	protected static <T extends Dialog> T showing(Class<T> type) {
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog.getClass() == type && dialog.isShowing())
				return (T) dialog;
		return null;
	}

	protected static <T extends Dialog> T awaitShowing(final Class<T> type) {
		settle(() -> showing(type) != null);
		return showing(type);
	}

	protected static View find(View root, String text) {
		if (root instanceof TextView) {
			TextView view = (TextView) root;
			// An EditText also matches by hint, so a field is found by its hint whether or not it
			// holds text.
			if (text.contentEquals(view.getText()) || (view instanceof EditText && text.contentEquals(view.getHint())))
				return root;
		}
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** The view showing that text (or hint) in that dialog. */
	protected static View view(Dialog dialog, String text) {
		// Searching from the decor view covers the whole dialog window.
		View view = find(dialog.getWindow().getDecorView(), text);
		assertNotNull("no view shows " + text, view);
		return view;
	}

	protected static void tap(Dialog dialog, String text) {
		view(dialog, text).performClick();
	}

	protected static void type(Dialog dialog, String hint, String text) {
		((EditText) view(dialog, hint)).setText(text);
	}

	/** The welcome bar once its game-status check has started the countdown to the Login message. */
	protected static DialogSecurity awaitWelcomeBar() {
		final DialogSecurity bar = awaitShowing(DialogSecurity.class);
		// cTimer is set once the bar's game-status check is done; waiting for it makes later taps
		// happen after the countdown has started.
		settle(() -> {
			try {
				Field timer = DialogSecurity.class.getDeclaredField("cTimer");
				timer.setAccessible(true);
				return timer.get(bar) != null;
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		});
		return bar;
	}

	/** Logs in as a guest from the choice of logins and returns the game's Login message. */
	protected JSONObject loginAsGuest() throws JSONException {
		// Counting the Login messages first lets this run again in the same test and still return
		// the new one.
		int logins = messagesOf("Login").size();
		SdkBridge.Login();
		tap(awaitShowing(DialogMain.class), "Play as Guest");
		return awaitGameMessage("Login", logins + 1);
	}
}
