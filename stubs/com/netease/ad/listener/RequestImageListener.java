/*
 * Stand-in for the ad SDK's image listener (outside code that can't be had here): gets the
 * decoded frame, or null when loading failed, with the caller's tag.
 */
package com.netease.ad.listener;

import com.netease.ad.pic.tool.GifFrame;

public interface RequestImageListener {
	void onRecievedImage(GifFrame gifFrame, Object tag);
}
