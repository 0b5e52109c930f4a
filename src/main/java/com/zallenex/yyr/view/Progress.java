/*
 * Draws a circular progress ring. A faint full circle forms the track, and a green arc over it is
 * as long as the sweep in degrees set by callers.
 */
package com.zallenex.yyr.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zallenex.yyr.util.DimenUtil;

/**
 * Download progress: a thin ring with an arc of the given degrees drawn clockwise from the top.
 */
public class Progress extends View {

	float sweep;
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	RectF oval = new RectF();

	public Progress(Context context) {
		super(context);
	}

	public Progress(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSweep(float sweep) {
		this.sweep = sweep;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float stroke = DimenUtil.dip2px(getContext(), 3);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Leaving one stroke width of margin keeps the ring inside the view; a 100x60 view with a
		// 9px stroke gives r = 30 - 9 = 21.
		float r = Math.min(cx, cy) - stroke;
		oval.set(cx - r, cy - r, cx + r, cy + r);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(0x66FFFFFF);
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setColor(0xFF5AB188);
		// Angle -90 is the top, so a sweep of 180 covers the right half down to the bottom.
		canvas.drawArc(oval, -90, sweep, false, paint);
	}
}
