/*
 * Stand-in for the ad SDK's image decoder (outside code that can't be had here). Animation is not
 * rebuilt: every image is decoded as one frame with BitmapFactory.
 */
package com.netease.ad.pic.tool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class PicDecoder {
	private static final PicDecoder INSTANCE = new PicDecoder();

	public static PicDecoder getInstance() {
		return INSTANCE;
	}

	/**
	 * One frame, or null for null, empty or undecodable bytes.
	 */
	public GifFrame decode(byte[] bytes) {
		if (bytes == null || bytes.length == 0)
			return null;
		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		if (bitmap == null)
			return null;
		GifFrame frame = new GifFrame();
		frame.image = bitmap;
		return frame;
	}

	/**
	 * Does nothing: frames are never decoded ahead, as animation is not rebuilt.
	 */
	public void prefetch(GifFrame frame) {
	}
}
