package com.zallenex.yyr.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallenex.yyr.util.DimenUtil;

/**
 * A vertical layout with a small header above a refreshable view. Pulling down while the view is
 * at its top shows the header; releasing past the threshold calls onRefresh once, and the header
 * stays until onRefreshComplete. Children given in XML go into the refreshable view.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	T mRefreshableView;
	TextView mHeader;
	OnRefreshListener<T> mOnRefreshListener;
	int mTouchSlop;
	/** Pull distance in px that starts a refresh on release. */
	int mThreshold;
	float mInitialY;
	boolean mIsBeingDragged = false;
	boolean mRefreshing = false;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Moves shorter than the system touch slop stay with the child as taps or scrolls.
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 60dp, which is 180px at density 3.
		mThreshold = DimenUtil.dip2px(context, 60);
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setVisibility(GONE);
		// Index -1 appends, so the header sits above the refreshable view added next. Height 0
		// keeps it collapsed.
		super.addView(mHeader, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		mRefreshableView = createRefreshableView(context, attrs);
		// Must be super.addView. mRefreshableView is already set here, so this.addView would try
		// to add the view into itself.
		super.addView(mRefreshableView, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether the refreshable view is at its top, so a pull down starts a refresh. */
	protected abstract boolean isReadyForPull();

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// XML children of the tag belong in the refreshable view.
		if (mRefreshableView != null) {
			((ViewGroup) mRefreshableView).addView(child, index, params);
		} else {
			super.addView(child, index, params);
		}
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public T getRefreshableView() {
		return mRefreshableView;
	}

	/**
	 * Call this when loading ends. Until then touches are not intercepted, and the header stays at
	 * threshold height.
	 */
	public void onRefreshComplete() {
		mRefreshing = false;
		setHeader(0, "下拉刷新");
	}

	public void smoothScrollTo(int x, int y) {
		mRefreshableView.scrollTo(x, y);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While refreshing, every touch goes to the children, so a second pull cannot start.
		if (mRefreshing) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Each gesture starts undragged, and the pull distance is measured from this down
			// point.
			mInitialY = ev.getY();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only a downward move past the slop, while at the top, is taken. Upward moves stay
			// with the child.
			if (isReadyForPull() && ev.getY() - mInitialY > mTouchSlop) {
				mIsBeingDragged = true;
			}
			break;
		}
		// Once true, the rest of the gesture goes to onTouchEvent instead of the child.
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mRefreshing || !mIsBeingDragged) {
			return false;
		}
		// Pulling back above the start point counts as 0, which hides the header.
		int distance = (int) Math.max(0, ev.getY() - mInitialY);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// The header grows with the finger, 1px per px pulled.
			setHeader(distance, distance >= mThreshold ? "松开刷新" : "下拉刷新");
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			// CANCEL never refreshes, even past the threshold.
			if (ev.getAction() == MotionEvent.ACTION_UP && distance >= mThreshold) {
				// Set before onRefresh, so a listener that calls onRefreshComplete at once leaves
				// the view idle.
				mRefreshing = true;
				setHeader(mThreshold, "正在刷新...");
				if (mOnRefreshListener != null) {
					mOnRefreshListener.onRefresh(this);
				}
			} else {
				setHeader(0, "下拉刷新");
			}
			break;
		}
		// Consumes the whole drag, so the child sees none of it.
		return true;
	}

	/** Shows the header at the given height, or hides it for 0. */
	private void setHeader(int height, String text) {
		mHeader.setText(text);
		// Changing the height in the params takes effect only after requestLayout.
		mHeader.getLayoutParams().height = height;
		mHeader.setVisibility(height > 0 ? VISIBLE : GONE);
		mHeader.requestLayout();
	}
}
