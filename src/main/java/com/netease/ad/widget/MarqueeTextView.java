/*
 * A single-line TextView whose overflowing text scrolls as a marquee.
 */
package com.netease.ad.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.widget.TextView;

public final class MarqueeTextView extends TextView {

	boolean focused = true;
	
	public MarqueeTextView(Context context) {
		super(context);

		super.setSingleLine();
		super.setEllipsize(TextUtils.TruncateAt.MARQUEE);
	}
    
	/**
	 * TextView runs a marquee only while it counts as focused. Returning this flag, true by
	 * default, keeps the text scrolling without real input focus.
	 */
	@Override
	public final boolean isFocused() {
		return focused;
	}
	
	
	@Override
	protected final void onDraw(Canvas canvas) {
		
		super.onDraw(canvas);
	}
	
	@Override
	public final void onWindowFocusChanged(boolean hasWindowFocus) {
		
		super.onWindowFocusChanged(hasWindowFocus);
	}
}
