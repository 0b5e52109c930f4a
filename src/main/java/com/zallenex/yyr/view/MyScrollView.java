package com.zallenex.yyr.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that tells its listener when a scroll reaches the bottom. Its child is measured
 * with a large AT_MOST height instead of UNSPECIFIED, so a GridView inside lays out all its rows.
 */
public class MyScrollView extends ScrollView {

	public interface ScrollBottomListener {
		void scrollBottom();
	}

	ScrollBottomListener scrollBottomListener;

	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollBottomListener(ScrollBottomListener scrollBottomListener) {
		this.scrollBottomListener = scrollBottomListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollBottomListener != null && getChildCount() > 0
				&& t + getHeight() >= getChildAt(0).getMeasuredHeight()) {
			scrollBottomListener.scrollBottom();
		}
	}

	@Override
	protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
			int parentHeightMeasureSpec, int heightUsed) {
		// The cast holds because a ScrollView, being a FrameLayout, gives its child FrameLayout
		// params, which are margin params.
		MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
		int childWidthMeasureSpec = getChildMeasureSpec(parentWidthMeasureSpec, getPaddingLeft()
				+ getPaddingRight() + lp.leftMargin + lp.rightMargin + widthUsed, lp.width);
		// MAX_VALUE >> 2 fits in the size bits of a MeasureSpec without reaching its two mode
		// bits.
		int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
	}
}
