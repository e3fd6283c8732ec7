/*
 * Sends debug messages to Android's log under one reassignable tag.
 */
package com.tormevel.lib;

import android.util.Log;

public class GConst {
    public static String LOG_TAG = "gglib";
    public static void Log(String s){
        Log.d(LOG_TAG, s);
    }
}
