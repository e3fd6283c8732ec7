/*
 * Hosts a UnityPlayer as the whole content view and forwards lifecycle, configuration, focus and
 * input events to it. It also initializes the SDK through SdkBridge and forwards lifecycle calls
 * and activity results to SdkBridge.mGosuSDK.
 */
package com.dalrolia.sdk.unity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.dalrolia.sdk.utils.GosuSDKConstant;
import com.unity3d.player.UnityPlayer;

public class SdkActivity extends Activity {
	protected UnityPlayer mUnityPlayer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Window features have to be requested before any content is set, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        
        getWindow().setFormat(PixelFormat.RGBX_8888);

        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
		// initGosuSDK is guarded by SdkBridge's init flag, so if the SDK was already created, a
		// recreated activity does not build a second instance.
		SdkBridge.initGosuSDK();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for the floating view go only to checkResultForFloatingView and skip super. All
		// other results go to the SDK and then to super. Both branches rely on mGosuSDK having
		// been set by initGosuSDK in onCreate.
		if (requestCode == GosuSDKConstant.FLOATING_RQ_CODE) {
			SdkBridge.mGosuSDK.checkResultForFloatingView(requestCode, resultCode, data);
		} else {
			SdkBridge.mGosuSDK.onActivityResult(requestCode, resultCode, data);
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override protected void onDestroy ()
	{
		
		if (SdkBridge.mGosuSDK != null)
		{
			// The SDK is torn down before the Unity player quits.
			SdkBridge.mGosuSDK.gosuSDKOnDestroy();
		}
		mUnityPlayer.quit();
		super.onDestroy();
	}

	// Pause Unity
	@Override protected void onPause()
	{
		// super runs first, then the SDK is paused, then Unity. onResume below uses the same
		// order.
		super.onPause();
		if (SdkBridge.mGosuSDK != null)
		{
			SdkBridge.mGosuSDK.gosuSDKOnPause();
		}
		mUnityPlayer.pause();
	}

	// Resume Unity
	@Override protected void onResume()
	{
		super.onResume();
		if (SdkBridge.mGosuSDK != null)
		{
			SdkBridge.mGosuSDK.gosuSDKOnResume();
		}
		mUnityPlayer.resume();
	}

	@Override public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
	}

	@Override public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}

	@Override public boolean dispatchKeyEvent(KeyEvent event)
	{
		// ACTION_MULTIPLE events go straight to Unity. Other key events take normal dispatch,
		// which can reach the onKeyDown and onKeyUp overrides and so still end up injected into
		// Unity.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
			return mUnityPlayer.injectEvent(event);
		return super.dispatchKeyEvent(event);
	}

	@Override public boolean onKeyUp(int keyCode, KeyEvent event) { return mUnityPlayer.injectEvent(event); }
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) { return mUnityPlayer.injectEvent(event); }
	@Override public boolean onTouchEvent(MotionEvent event) { return mUnityPlayer.injectEvent(event); }
	@Override public boolean onGenericMotionEvent(MotionEvent event) { return mUnityPlayer.injectEvent(event); }

}
