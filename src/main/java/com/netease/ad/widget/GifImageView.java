/*
 * Shows a chain of GifFrame nodes linked by nextFrame. showFrame stores the head and shows a
 * single frame at once, scaled, while a longer chain turns on animation. While the view is
 * attached and animated, each onDraw with frameReady set posts one GifFrameAdvancer, which paints
 * the next frame and sets frameReady again. Bitmaps the advancer creates are kept in bitmaps so
 * they can be recycled.
 */
package com.netease.ad.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.widget.ImageView;

import com.netease.ad.pic.tool.GifFrame;
import com.netease.ad.pic.tool.PicKeyUtil;

import java.util.Vector;

public final class GifImageView extends ImageView {
	
	/**
	 * Created by setFrameSize, which must run before animating because the advancer adds to this
	 * vector; recycleBitmaps does nothing while it is null.
	 */
	Vector<Bitmap> bitmaps = null;
    private GifFrame cachedFrame = null;
    private Bitmap   cachedBitmap = null;
	int frameWidth, frameHeight;
	long frameDelay = 1;
	long lastFrameTime = 0;
	boolean frameReady = true;
	boolean windowAttached = false;
	GifFrame rootFrame = null;
	GifFrame currentFrame = null;
	boolean animated = false;
	private Handler frameHandler = new GifFrameHandler(this);
	
	public GifImageView(Context context) {
		super(context);
	}
	
	public final void recycleBitmaps() {
		if (bitmaps == null) {
			return;
		}
		for (Bitmap bitmap : bitmaps) {
			if (bitmap == null || bitmap.isRecycled()) {
				continue;
			}
			
			bitmap.recycle();
		}
		
		bitmaps.clear();
	}
	
	public final void setFrameSize(int w, int h) {
		frameWidth = w;
		frameHeight = h;
		bitmaps = new Vector<Bitmap>();
	}

	public final void showFrame(GifFrame defaultFrame) {
		rootFrame = defaultFrame;
		currentFrame = rootFrame;
		
		if(rootFrame == null) {
			this.animated = false;
			setImageBitmap(null);
		} else if(rootFrame.nextFrame == null) {
			this.animated = false;
			setImageBitmap(PicKeyUtil.scaleBitmap(currentFrame.image, frameWidth, frameHeight));
			
		} else {
		    // The first wait is the head frame's own delay, and windowAttached is set here so
		    // animation can start even if the view was attached earlier.
		    this.frameDelay = defaultFrame.delay;
			this.animated = true;
			windowAttached = true;
		}
	}

	@Override
	protected final void onAttachedToWindow() {
		super.onAttachedToWindow();
		if(this.animated)
			windowAttached = true;
	}

	@Override
	protected final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		windowAttached = false;
	}

	@Override
	public final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(windowAttached && animated) {
			// frameReady is cleared before the null check, so at most one advance is pending at a
			// time.
			if(frameReady) {
				frameReady = false;
				
				if(currentFrame != null) {
					postDelayed(new GifFrameAdvancer(this), frameDelay);
					return;
				}
			}
		}
	}
}
