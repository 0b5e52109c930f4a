/*
 * Advances the pager one page per interval through a task that reposts itself on a Handler bound
 * to the creating thread's looper.
 */
package com.zallenex.yyr.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager that, once started, moves to the next page every interval.
 */
public class AutoScrollViewPager extends ViewPager {

	long interval;
	Handler handler = new Handler();
	Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			setCurrentItem(getCurrentItem() + 1);
			handler.postDelayed(this, interval);
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void startAutoScroll() {
		// Removing any pending task first keeps repeated starts from running two chains at double
		// the pace.
		handler.removeCallbacks(scrollTask);
		handler.postDelayed(scrollTask, interval);
	}
}
