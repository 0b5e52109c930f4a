package com.zallenex.yyr.view;

import android.content.Context;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * Root of the reader. While a web view is set, each touch that starts asks the web view's
 * ancestors, the pager among them, not to intercept it, so the web view gets the moves.
 */
public class ParentViewOnViewPager extends FrameLayout {

	private WebView preventView;

	public ParentViewOnViewPager(Context context) {
		super(context);
	}

	/**
	 * null ends it.
	 */
	public void preventParentTouchEvent(WebView view) {
		// Until it is ended, every new touch repeats the request below.
		preventView = view;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		// After super: every ViewGroup clears its disallow flag at its own ACTION_DOWN.
		if (preventView != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
			// The request climbs from the web view's parent through all ancestors and holds only
			// until the next ACTION_DOWN.
			preventView.getParent().requestDisallowInterceptTouchEvent(true);
		}
		return handled;
	}
}
