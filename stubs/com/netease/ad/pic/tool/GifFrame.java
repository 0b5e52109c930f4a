/*
 * Stand-in for the ad SDK's image frame (outside code that can't be had here): one decoded
 * image, the path of its cached file, the next frame of an animation and its delay in ms.
 */
package com.netease.ad.pic.tool;

import android.graphics.Bitmap;

public final class GifFrame {
	public Bitmap image;
	public String imageName;
	public GifFrame nextFrame;
	public long delay;
}
