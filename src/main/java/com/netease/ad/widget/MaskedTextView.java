/*
 * Draws single-line text with a highlight that sweeps across it. The paint uses a mirrored
 * gray-to-white gradient; while animating, onDraw shifts the gradient by the elapsed time and
 * invalidates itself, so drawing repeats frame after frame. The text is centered in both
 * directions.
 */
package com.netease.ad.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.netease.ad.document.AdSizeConfig;

public class MaskedTextView extends View {
	private int offset;
	private Paint paint;

	private float scrollX = 50.0F;
	private Shader shader;
	private long lastTime = System.currentTimeMillis();

	private boolean animating = false;

	private String text = "";
	Paint.FontMetrics fontMetrics;
	int textHeight;
	int textWidth;
	/**
	 * 文字大小，随广告模幅高度而变化
	 */
	int textSize;

	private boolean stopped = false;

	public MaskedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public MaskedTextView(Context context) {
		super(context);
		initPaint();
	}

	private void initPaint() {
		int[] colors = { Color.argb(255, 120, 120, 120),
				Color.argb(255, 120, 120, 120), Color.WHITE };
		paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		// Scales with the ad height with a 24 px floor: 50 gives 18, raised to 24; 100 gives 37.
		textSize = AdSizeConfig.adHeight * 3 / 8;
		if(textSize < 24) {
			textSize = 24;
		}
		paint.setTextSize(textSize);
		// Gray over the first 70 percent of 200 px, then white; MIRROR reflects the pattern beyond
		// that, so the band keeps repeating as it shifts.
		shader = new LinearGradient(0, 0, 200, 0, colors, new float[] {
				0.0F, 0.7F, 1.0F }, Shader.TileMode.MIRROR);
		paint.setShader(shader);
		fontMetrics = paint.getFontMetrics();
		textHeight = (int)(fontMetrics.descent - fontMetrics.ascent);
		textWidth = (int)paint.measureText(text);
	}

	public final void setDefaultOffset() {
		this.offset = 20;
	}

	public final void setText(String value) {
		this.text = value;
		this.textWidth = (int)paint.measureText(this.text);
	}

	public final void startAnimating() {
		this.animating = true;
		invalidate();
	}

	protected void onDraw(Canvas canvas) {
		if(this.stopped ) {
			this.animating = false;
		} else {
			long now = System.currentTimeMillis();
			// Moves about 1 px per 4.5 ms: 45 ms between frames shifts it 10 px; lastTime starts
			// at construction, so the first frame jumps by the time since then.
			this.scrollX = (this.scrollX + ((now - this.lastTime) / 4.5f));
			Matrix mat = new Matrix();
			if (this.animating) {
				mat.setTranslate(this.scrollX, 0.0F);
				// Requesting another draw from onDraw keeps the sweep going for as long as
				// animating stays true.
				invalidate();
			} else {
				mat.setTranslate(0.0F, 0.0F);
			}
			this.shader.setLocalMatrix(mat);
			// Centers on the baseline: height 60, text height 30 and bottom 7 give (60 + 30) / 2 -
			// 7 = 38.
			canvas.drawText(this.text, (getWidth() - (int)paint.measureText(this.text)) / 2, (getMeasuredHeight() + this.textHeight) / 2 - (int)fontMetrics.bottom, paint);
			this.lastTime = now;
		}
	}
}
