/*
 * Holds three hidden children: a background layout, a GifImageView that shows both bitmaps and GIF
 * frames, and an ImageView strip of fixed height. setImage, setGif, showBackground and showImage
 * switch which children are visible. setImage can fade the bitmap in by reposting this Runnable
 * every 10 ms through a Handler while onDraw applies the current alpha. recycle frees the GIF
 * bitmaps and the last bitmap passed to setImage.
 */
package com.netease.ad.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.netease.ad.AdManager;
import com.netease.ad.util.AdItemCodec;
import com.netease.ad.pic.tool.GifFrame;

public final class AdImageView extends LinearLayout implements Runnable {
    private LinearLayout bgLayout = null;
    private GifImageView gifView = null;
    private ImageView imageView = null;
	private boolean fadeIn = false;
	private Bitmap bitmap = null;
	/**
	 * Fade-in alpha on a 0 to 255 scale; it starts at 5 and rises by 5 each step.
	 */
	private int alpha = 5;
	/**
	 * Static, so each new instance overwrites the strip height for all instances.
	 */
	public static int imageHeight = 306;
	private static float heightRatio = 0.17f;

	public AdImageView(Context context) {
		super(context);
		// 17 percent of the screen height with a floor: 480 gives 81, which becomes 108; 1920
		// gives 326.
		imageHeight = (int)(heightRatio *AdManager.getInstance().screenHeight);
		if(imageHeight < 100) {
			imageHeight = 108;
		}

		{
			this.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT));
			this.setOrientation(VERTICAL);
	        this.setBackgroundColor(Color.WHITE);
			this.setGravity(Gravity.CENTER);
			
			gifView = new GifImageView(getContext());
	        gifView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT));
			gifView.setVisibility(View.GONE);
			
			
			imageView = new ImageView(getContext());
	        imageView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, imageHeight));
			imageView.setVisibility(View.GONE);

			bgLayout = new LinearLayout(getContext());
	        bgLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT));
			bgLayout.setOrientation(HORIZONTAL);
			bgLayout.setGravity(Gravity.CENTER);
	        bgLayout.setVisibility(View.GONE);
	        
	        // The order of adding sets the vertical stacking: background, then GIF view, then the
	        // image strip.
	        addView(bgLayout);
			addView(gifView);
			addView(imageView);
		}
	}

	public final void recycle() {
		if(gifView != null) {
			gifView.recycleBitmaps();
		}
		// The isRecycled check lets recycle run more than once.
		if(bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
	    }
	}
	
	public final void showBackground(int bgResId) {
		if(bgLayout == null) {
			return;
		}
		// A zero resource id leaves every view as it is.
		if(bgResId != 0) {
			imageView.setVisibility(View.GONE);
			bgLayout.setBackgroundResource(bgResId);
			bgLayout.setVisibility(View.VISIBLE);
		}
	}

	@SuppressLint("NewApi") public final void setImage(Bitmap bitmap, boolean fadeIn) {
		this.fadeIn = fadeIn;
		gifView.setImageBitmap(bitmap);
		if (fadeIn) {
			if (AdItemCodec.sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
				gifView.setImageAlpha(alpha);
            } else {
            	gifView.setAlpha(alpha);
            }
			// Starts the fade loop in run(); the first step comes after 10 ms.
			handler.postDelayed(this, 10);
		}

        bgLayout.setVisibility(View.GONE);
        gifView.setVisibility(View.VISIBLE);
		this.bitmap = bitmap;
	}

	public final void setGif(GifFrame gifFrame, int width, int height) {
        gifView.setFrameSize(width, height);
        gifView.showFrame(gifFrame);
        gifView.setVisibility(View.VISIBLE);
        bgLayout.setVisibility(View.GONE);
        gifView.invalidate();
	}
	
	public final AdImageView getSelf(){
		return this;
	}
	
	public final void showImage(int resId) {
		if (this.imageView != null) {
			if (resId != 0) {
				// The GIF area gets the screen height minus the strip: 1920 with a 326 strip
				// leaves 1594.
				gifView.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, AdManager.getInstance().screenHeight - imageHeight));
				gifView.setVisibility(View.VISIBLE);
				imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				imageView.setImageResource(resId);
				imageView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Created along with the view, so run() is posted to the looper of the thread that built it.
	 */
	Handler handler = new Handler();
	@SuppressLint("NewApi") 
	protected final void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		// Reapplies the alpha on each redraw, so every postInvalidate from run() shows the next
		// step.
		if (fadeIn) {
			if (AdItemCodec.sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
				gifView.setImageAlpha(alpha);
            } else {
            	gifView.setAlpha(alpha);
            }
		}
	}

	@Override
	public final void run() {
		// Starting at 5, it takes 51 steps of about 10 ms to pass 255; the alpha is then clamped
		// and the loop stops.
		alpha += 5;
		if(alpha > 255) {
			this.handler.removeCallbacks(this);
			alpha = 255;
		} else {
			handler.postDelayed(this, 10);
		}
		postInvalidate();
	}
}
