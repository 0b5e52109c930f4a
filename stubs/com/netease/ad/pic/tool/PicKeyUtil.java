/*
 * Stand-in for the ad SDK's bitmap helper (outside code that can't be had here).
 */
package com.netease.ad.pic.tool;

import android.graphics.Bitmap;

public final class PicKeyUtil {

	/**
	 * The bitmap scaled to w x h; unscaled when w or h is 0 (no frame size set yet) or it is null.
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, int w, int h) {
		if (bitmap == null || w == 0 || h == 0)
			return bitmap;
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}
}
