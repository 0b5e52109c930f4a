/*
 * Builds a download overlay strip: a translucent black rectangle with a double white border,
 * holding an animated MaskedTextView prompt and a download icon to its right. DownloadPromptLayout
 * finds it by tag and tests touches against getBounds, which is the icon's rectangle inside this
 * view.
 */
package com.netease.ad.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ShadowView extends LinearLayout {
	ImageView icon;
	Rect bounds;

	private void init() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		setGravity(Gravity.CENTER_VERTICAL);
		setLayoutParams(params);
		setOrientation(HORIZONTAL);
		setPadding(4, 4, 4, 4);
		RectShape rectShape = new RectShape();
		
		ShapeDrawable drawable = new ShapeDrawable(rectShape);
		// Alpha 180 of 255 darkens what lies beneath while leaving it visible.
		drawable.getPaint().setARGB(180, 0, 0, 0);
		drawable.getPaint().setStyle(Paint.Style.FILL);
		setBackgroundDrawable(drawable);
		MaskedTextView maskedTextView = new MaskedTextView(getContext());
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
		// Weights 0.7 and 0.1 split the width left after padding 7 to 1, about 87.5 and 12.5
		// percent.
		lp1.weight = 0.7F;
		maskedTextView.setLayoutParams(lp1);
		maskedTextView.setDefaultOffset();
		maskedTextView.setText("点击开始下载");
		maskedTextView.startAnimating();
		addView(maskedTextView);

		this.icon = new ImageView(getContext());
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
		lp2.gravity = Gravity.RIGHT;
		lp2.weight = 0.1F;
		this.icon.setLayoutParams(lp2);
		this.icon.setId(999);
		// Looks the drawable up by name in the host app's package at runtime; getIdentifier
		// returns 0 when no such drawable exists.
		int iconId = getContext().getResources().getIdentifier("ad_download_icon",
				"drawable", getContext().getPackageName());
		this.icon.setImageResource(iconId);
		this.icon.setClickable(true);
		this.icon.setFocusable(true);
		addView(this.icon);
		requestLayout();
		invalidate();
	}

	public ShadowView(Context context) {
		super(context);
		init();
	}

	public ShadowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public final Rect getBounds() {
		// Icon edges are relative to this view and are all zero before layout, so a usable
		// rectangle needs a completed layout.
		this.bounds = new Rect(icon.getLeft(), icon.getTop(),
				icon.getRight(), icon.getBottom());
		return this.bounds;
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint1 = new Paint();
		paint1.setColor(0xffffffff);
		paint1.setStyle(Paint.Style.STROKE);
		paint1.setAntiAlias(true);
		// Two 1 px strokes inset by 1 and 2 px make a double white border.
		RectF rectF1 = new RectF(1.0F, 1.0F, getWidth() - 2, getHeight() - 2);
		canvas.drawRect(rectF1, paint1);

		RectF rectF2 = new RectF(2.0F, 2.0F, getWidth() - 3, getHeight() - 3);
		canvas.drawRect(rectF2, paint1);
	}

	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		// Refreshes the stored rectangle whenever window focus changes.
		this.bounds = new Rect(icon.getLeft(), icon.getTop(),
				icon.getRight(), icon.getBottom());
	}
}
