/*
 * A WebView that, when scrolled strictly between its left and right edges, asks the parent of
 * touchLayout not to intercept the current touch, so a horizontal swipe scrolls the page content
 * rather than the enclosing container; touchLayout must be set before such touches arrive.
 */
package com.zallenex.yyr.magazine;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

public class MyWebView extends WebView {
	View touchLayout;

	

	public View getTouchLayout() {
		return touchLayout;
	}

	public void setTouchLayout(View touchLayout) {
		this.touchLayout = touchLayout;
	}

	public MyWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyWebView(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean ifIntercept = false;
		// At either horizontal edge it returns false and leaves the touch to the parent.
		if (getScrollX() <= 0) {
			Log.w("a", "WifiCustomWebView---> getScrollX <= 0");
		} else if (getScrollX() >= this.computeHorizontalScrollRange() - getWidth()) {
			Log.w("a", "WifiCustomWebView---> getScrollX >= computeHorizontalScrollRange() - getWidth()");
		} else {
			// 只要触摸的view是WebView的话，就都需要拦截其ViewGroup上父控件的滑动效果
			Log.w("a", "WifiCustomWebView---> true");
			touchLayout.getParent().requestDisallowInterceptTouchEvent(true);
			ifIntercept = true;
		}
		return ifIntercept;
	}

}
