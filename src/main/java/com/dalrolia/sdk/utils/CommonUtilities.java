/*
 * Helpers for the SDK's hand-built views: dp-to-pixel conversion, a pressed/normal state list for
 * button backgrounds, and icon loading that tries a class-path copy, then an asset, then a
 * packaged drawable.
 */
package com.dalrolia.sdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import java.io.IOException;
import java.io.InputStream;

public class CommonUtilities {

	public static float convertDpToPixel(float dp, Context context) {
		// Scales by the display density; e.g. 30dp at density 3 gives 90.0 px, which callers cast
		// to int.
		return dp * context.getResources().getDisplayMetrics().density;
	}

	/** A state list that shows pressed while the view is pressed and normal otherwise. */
	public static StateListDrawable makeDrawableSelector(Drawable normal, Drawable pressed) {
		StateListDrawable selector = new StateListDrawable();
		// Pressed is added first because a state list uses the first entry that matches, and the
		// empty set after it matches any state.
		selector.addState(new int[] { android.R.attr.state_pressed }, pressed);
		selector.addState(new int[] {}, normal);
		return selector;
	}

	/**
	 * The dialogs' icon of that file name: from the class path beside the dialogs, else from the
	 * assets, else the drawable. A source that lacks it is passed over, and each stream is closed.
	 */
	public static Bitmap decodeIcon(Context context, String name, int drawableId) {
		Bitmap icon = null;
		try {
			icon = decode(CommonUtilities.class.getResourceAsStream("/com/dalrolia/sdk/icons/" + name));
			if (icon == null)
				icon = decode(context.getAssets().open(name));
		} catch (IOException e) {
			// Not among the assets: the drawable serves.
		}
		if (icon == null)
			icon = BitmapFactory.decodeResource(context.getResources(), drawableId);
		return icon;
	}

	private static Bitmap decode(InputStream in) throws IOException {
		if (in == null)
			return null;
		// decodeStream gives null for data it cannot read, so a broken copy also falls through to
		// the next source.
		try (InputStream stream = in) {
			return BitmapFactory.decodeStream(stream);
		}
	}
}
