/*
 * Holds only static fields, so every dialog and Gosu instance shares one copy. Gosu's constructor
 * writes the screen size, logout and the ID dialogs write isLogin, isGuest and SmsStatus, and the
 * colour strings are parsed with Color.parseColor wherever views are built.
 */
package com.dalrolia.sdk.utils;

import android.content.Context;

/**
 * Values shared by the SDK's dialogs: screen size, colours, the signed-in user and the settings
 * that a game may set before the SDK starts (game_id, the two server addresses, af_dev_key).
 */
public class GosuSDKConstant {
	/** The game's id on the SDK's servers, set by the game. */
	public static String game_id = "";
	/** Base addresses of the ID server and the pay server, without a trailing slash. */
	public static String id_server = "https://id.sdkvendor.example";
	public static String pay_server = "https://pay.vendor.example";
	/** AppsFlyer's dev key of the game, set by the game. */
	public static String af_dev_key = "";

	/** Screen size in pixels, set when the SDK starts. */
	public static int sizeWidth = 0;
	/**
	 * Zero until a Gosu is constructed; dialog widths are computed from these values.
	 */
	public static int sizeHeight = 0;

	public static final String color_border = "#DDDDDD";
	public static final String color_bg = "#FFFFFF";
	public static final String color_black = "#222222";
	public static final String color_white = "#FFFFFF";
	public static final String color_yellow = "#E99215";
	public static final String color_facebook = "#3B5998";
	public static final String color_google = "#DB4437";
	public static final String color_gray = "#888888";

	public static final String id_play_now_vi = " - Khách";
	public static final String id_play_now_en = " - Guest";

	public static final int SIGNIN_GG_RQ_CODE = 9001;
	/**
	 * Tags the overlay-permission request so that checkResultForFloatingView can pick out its
	 * result; it must differ from any other request code the activity uses.
	 */
	public static final int FLOATING_RQ_CODE = 9002;

	/**
	 * Runtime state rather than constants: logOut resets isLogin and isGuest, and SmsStatus holds
	 * the last value the ID server confirmed.
	 */
	public static String username = "";
	public static String response_userid = "";
	public static int SmsStatus = 0;
	public static boolean isLogin = false;
	public static boolean isGuest = false;
	public static boolean inLoginForm = false;
	public static boolean isShowDialogLogin = false;
	public static Context mContext = null;
}
