/*
 * Passes a GifFrame sent as a Message's obj to GifImageView.showFrame, on the looper of the thread
 * that created the handler.
 */
package com.netease.ad.widget;

import android.os.Handler;
import android.os.Message;

import com.netease.ad.pic.tool.GifFrame;

final class GifFrameHandler extends Handler {
	final GifImageView view;
	
	GifFrameHandler(GifImageView gifImageView) {
		view = gifImageView;
	}

	@Override
	public final void handleMessage(Message msg) {
		view.showFrame((GifFrame) msg.obj);
	}
}
