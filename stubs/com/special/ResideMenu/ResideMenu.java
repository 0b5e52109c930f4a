/*
 * Stand-in for the side-menu UI library (outside code that no registry serves): a small working
 * replacement with only what the app calls. It wraps the activity's screen, shows a panel of
 * entries on the left, opens on openMenu or a swipe to the right that does not start on an ignored
 * view, and closes on closeMenu or a tap beside the panel.
 */
package com.special.ResideMenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ResideMenu extends FrameLayout {

	private final LinearLayout menu;
	private final List<View> ignoredViews = new ArrayList<View>();
	private final int swipeDistance;
	private float downX, downY;
	private boolean ignored;

	public ResideMenu(Context context) {
		super(context);
		float density = getResources().getDisplayMetrics().density;
		swipeDistance = (int) (48 * density);
		menu = new LinearLayout(context);
		menu.setOrientation(LinearLayout.VERTICAL);
		menu.setBackgroundColor(0xF01F3F60);
		menu.setPadding(0, (int) (48 * density), 0, 0);
		menu.setClickable(true);
		menu.setVisibility(GONE);
		addView(menu, new LayoutParams((int) (200 * density), LayoutParams.MATCH_PARENT));
	}

	/** Moves the activity's screen into this layout, under the menu panel. */
	public void attachToActivity(Activity activity) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		View screen = content.getChildAt(0);
		content.removeView(screen);
		addView(screen, 0);
		content.addView(this);
	}

	public void addMenuItem(TextView item) {
		int padding = swipeDistance / 3;
		item.setPadding(padding * 2, padding, padding, padding);
		item.setTextColor(0xFFFFFFFF);
		item.setTextSize(18);
		menu.addView(item);
	}

	/**
	 * Unlike the ResideMenu library, which opens its left or right menu by direction, this stub
	 * ignores direction and always shows its one left-hand panel.
	 */
	public void openMenu(int direction) {
		menu.setVisibility(VISIBLE);
	}

	public void closeMenu() {
		menu.setVisibility(GONE);
	}

	public boolean isOpened() {
		return menu.getVisibility() == VISIBLE;
	}

	/** A swipe that starts on this view does not open the menu. */
	public void addIgnoredView(View view) {
		ignoredViews.add(view);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getRawX();
			downY = ev.getRawY();
			ignored = false;
			Rect rect = new Rect();
			for (View view : ignoredViews) {
				if (view.getGlobalVisibleRect(rect) && rect.contains((int) downX, (int) downY)) {
					ignored = true;
				}
			}
			if (isOpened() && ev.getX() > menu.getRight()) {
				closeMenu();
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getRawX() - downX;
			if (!ignored && !isOpened() && dx > swipeDistance
					&& dx > 2 * Math.abs(ev.getRawY() - downY)) {
				openMenu(0);
				return true;
			}
			break;
		}
		return false;
	}
}
