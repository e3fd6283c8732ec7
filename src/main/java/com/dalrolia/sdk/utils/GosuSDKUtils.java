/*
 * Static helpers shared by the SDK: a screen-size check, a language check, a bitmap-to-drawable
 * wrapper, reads and writes of the player's session in one private preferences file, and builders
 * of URL-encoded form bodies for the ID server. The body builders compose one another: the
 * play-now part carries game_id and device_id, each login body puts its own field in front of it,
 * and the token-based bodies start from the saved access token, so a token must be saved before
 * those bodies carry anything.
 */
package com.dalrolia.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.Settings;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class GosuSDKUtils {
	private static final String PREFS = "gosu_sdk";
	private static final String KEY_ACCESS_TOKEN = "access_token";
	private static final String KEY_GUEST = "flag_guest";
	private static final String KEY_LOGIN = "flag_login";
	private static final String KEY_USERNAME = "username";

	/**
	 * True for the large and xlarge size classes; the >= works because the size constants rise
	 * from small to xlarge, so normal and small screens give false.
	 */
	public static boolean isTablet(Context context) {
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/** True selects the English strings: any device language but Vietnamese. */
	public static boolean checkLanguage() {
		return !"vi".equals(Locale.getDefault().getLanguage());
	}

	public static Drawable toDrawable(Context context, Bitmap bitmap) {
		return new BitmapDrawable(context.getResources(), bitmap);
	}

	/**
	 * Every session value lives in this one MODE_PRIVATE file, so renaming PREFS or a key makes
	 * values saved earlier unreadable.
	 */
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static String getAccessToken(Context context) {
		// Gives an empty string, never null, when no token has been saved, so callers can encode
		// it without a check.
		return prefs(context).getString(KEY_ACCESS_TOKEN, "");
	}

	public static void saveAccessToken(Context context, String accessToken) {
		// apply() writes to disk in the background, but the in-memory map is updated at once, so a
		// getAccessToken right after sees the new value.
		prefs(context).edit().putString(KEY_ACCESS_TOKEN, accessToken).apply();
	}

	public static boolean getFlagGuest(Context context) {
		return prefs(context).getBoolean(KEY_GUEST, false);
	}

	public static void saveFlagGuest(Context context, boolean isGuest) {
		prefs(context).edit().putBoolean(KEY_GUEST, isGuest).apply();
	}

	public static void saveFlagLogin(Context context, boolean isLogin) {
		prefs(context).edit().putBoolean(KEY_LOGIN, isLogin).apply();
	}

	public static void saveUserName(Context context, String username) {
		prefs(context).edit().putString(KEY_USERNAME, username).apply();
	}

	public static String getDeviceId(Context context) {
		// ANDROID_ID may come back null; it is turned into "" so a body never carries the text
		// "null".
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	public static String encode(String value) {
		try {
			// null encodes as an empty value; spaces become '+' and reserved characters become
			// %XX, so "a&b" becomes "a%26b" and cannot split the body into two fields.
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported by the JVM, so this branch is not reached; wrapping it
			// keeps the checked exception out of every caller.
			throw new IllegalStateException(e);
		}
	}

	public static String getParamPlayNow(Context context) {
		// With game_id "game1" and device id "abc" this gives "game_id=game1&device_id=abc".
		return "game_id=" + encode(GosuSDKConstant.game_id) + "&device_id=" + encode(getDeviceId(context));
	}

	/** The Base64 data has line breaks; encoding keeps them, so it arrives whole. */
	public static String getFacebookLoginParams(String data, Context context) {
		return "data=" + encode(data) + "&" + getParamPlayNow(context);
	}

	public static String getGoogleLoginParams(String email, Context context) {
		return "email=" + encode(email) + "&" + getParamPlayNow(context);
	}

	public static String getParamRefreshToken(Context context) {
		// Token first, then game id, e.g. "access_token=T&game_id=game1".
		return getProfileParam(context) + "&game_id=" + encode(GosuSDKConstant.game_id);
	}

	public static String getProfileParam(Context context) {
		return "access_token=" + encode(getAccessToken(context));
	}

	public static String getGameStatusParams(Context context) {
		// The game-status request sends exactly the refresh-token body.
		return getParamRefreshToken(context);
	}
}
