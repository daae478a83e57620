/*
 * Wraps two BitmapUtils operations, blurring and rounding with border and shadow. If either one
 * throws, the exception is logged and the caller gets back the input bitmap unchanged.
 */
package de.lanribex.beacon.basis.modul.multichallenge.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import de.lanribex.beacon.basis.utils.BitmapUtils;

public class BitmapHelper {
	/**
	 * Reuses the grid adapter's tag, so failures from both classes are logged under one name.
	 */
	public static final String TAG = ChallengeGridViewAdapter.TAG;

	public static Bitmap blurBitmap(Bitmap fullImageBitmap, Context context) {
		// falls back to the original bitmap on failure
		Bitmap adjusted = fullImageBitmap;
		try {
			adjusted = BitmapUtils.blurBitmap(fullImageBitmap, context);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return adjusted;
	}

	public static Bitmap roundBitmap(Bitmap fullImageBitmap, Context context,
			int cornerRadiusDP, int borderColor, int borderWidthDP,
			int shadowColor, int shadowRadiusDP) {
		// falls back to the original bitmap on failure
		Bitmap adjusted = fullImageBitmap;
		try {
			// Arguments are forwarded in the same order, with a fixed -1 placed before the corner
			// radius.
			adjusted = BitmapUtils.createRounded(context, fullImageBitmap, -1,
					cornerRadiusDP, borderColor, borderWidthDP, shadowColor,
					shadowRadiusDP);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return adjusted;
	}

}
