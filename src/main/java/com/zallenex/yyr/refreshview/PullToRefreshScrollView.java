package com.zallenex.yyr.refreshview;

import android.content.Context;
import android.util.AttributeSet;

import com.zallenex.yyr.view.MyScrollView;

/**
 * Pull to refresh around a MyScrollView; a pull starts only when the scroll view is at its top.
 */
public class PullToRefreshScrollView extends PullToRefreshBase<MyScrollView> {

	public PullToRefreshScrollView(Context context) {
		super(context);
	}

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected MyScrollView createRefreshableView(Context context, AttributeSet attrs) {
		// attrs stay with this view, so the scroll view does not take the tag's id too.
		return new MyScrollView(context);
	}

	@Override
	protected boolean isReadyForPull() {
		// Only at scroll offset 0. Any scroll down leaves downward moves to the scroll view.
		return getRefreshableView().getScrollY() == 0;
	}
}
