/*
 * One animation step for GifImageView, posted by its onDraw. It shows the current frame scaled to
 * the frame size, moves to the next linked frame, frees older bitmaps, and sets the wait before
 * the next step.
 */
package com.netease.ad.widget;

import android.graphics.Bitmap;

import com.netease.ad.pic.tool.PicKeyUtil;
import com.netease.ad.pic.tool.PicDecoder;

final class GifFrameAdvancer implements Runnable {

	final GifImageView view;

	GifFrameAdvancer(GifImageView gifImageView) {
		view = gifImageView;
	}

	@Override
	public final void run() {
		
		long	startTime = System.currentTimeMillis();
		
		if (view.currentFrame.image != null && !view.currentFrame.image.isRecycled()) {

			Bitmap scaledBitmap = PicKeyUtil.scaleBitmap(view.currentFrame.image,
					view.frameWidth, view.frameHeight);
			
			view.setImageBitmap(scaledBitmap);
			view.bitmaps.add(scaledBitmap);
		}
		
		// Setting frameReady lets the next onDraw post another step; once the chain ends,
		// currentFrame is null and onDraw posts nothing more.
		view.frameReady = true;
		view.currentFrame = view.currentFrame.nextFrame;
		if (view.currentFrame != null && view.currentFrame.nextFrame == null) {
			PicDecoder.getInstance().prefetch(view.currentFrame);
		}
		
		// recycle bitmaps;
		int vecSize = view.bitmaps.size();
		// Keeps only the two newest bitmaps live: with 5 entries, indexes 0 to 2 are recycled.
		// Recycled entries stay in the vector and are skipped on later passes.
		for (int i = 0; i < vecSize - 2; i++) {
			Bitmap bitmap = view.bitmaps.elementAt(i);
			if (bitmap == null || bitmap.isRecycled()) {
				continue;
			}
			bitmap.recycle();
		}
		
		
		if (null != view.currentFrame) {
			long	endTime = System.currentTimeMillis();
			long delta = endTime - startTime;
			// The step's own run time is taken off the frame delay: a delay of 100 ms with 30 ms
			// of work leaves a 70 ms wait.
			if (delta >= view.currentFrame.delay) {
				// already late for this frame: show it as soon as possible
				view.frameDelay = 1; 
				
			} else {
				view.frameDelay = view.currentFrame.delay - delta;
			}
		}
	}
}
