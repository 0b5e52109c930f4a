/*
 * Watches finger lifts on an ad frame and starts an APK download when one lands inside the icon
 * area of a ShadowView child tagged "shadow". This requires download to be enabled through
 * setShadowVisible, the layout's tag to be an AdItem, and a non-empty source_url in its action
 * params. Other touches go through normal dispatch.
 */
package com.netease.ad.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.netease.ad.document.AdItem;
import com.netease.ad.request.ApkDownloadRequester;

public final class DownloadPromptLayout extends FrameLayout {
	/**
	 * Set by setShadowVisible; a finger lift is checked for a download only while it is true.
	 */
	public boolean downloadEnabled = false;

	public DownloadPromptLayout(Context context) {
		super(context);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private Rect getShadowBounds() {
		// The child tagged shadow must be a ShadowView, or the cast fails.
		View shadow = findViewWithTag("shadow");
		if (shadow == null)
			return null;
		return ((ShadowView) shadow).getBounds();
	}

	public final void setShadowVisible(boolean visibility) {
		this.downloadEnabled = visibility;
		View shadowView = findViewWithTag("shadow");
		ShadowView shadow;
		if (shadowView != null) {
			shadow = (ShadowView) shadowView;
			if (visibility) {
				// Moves the overlay above the frame's other children before showing it.
				shadow.bringToFront();
				shadow.setVisibility(VISIBLE);
			} else {
				shadow.setVisibility(GONE);
			}
			invalidate();
		}
	}

	public final boolean dispatchTouchEvent(MotionEvent event) {
		// Only finger lifts are checked, so press and move events pass through unchanged.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if ((!this.downloadEnabled) || (getTag() == null)
					|| (getShadowBounds() == null)) {
				return super.dispatchTouchEvent(event);
			}
			if (getShadowBounds().contains((int) event.getX(),
					(int) event.getY())) {
				// Reads the download URL stored under source_url in the tagged AdItem's action
				// params.
				String sourceUrl = (String) ((AdItem) getTag()).getActionParams().get("source_url");
				if ((sourceUrl != null) && (sourceUrl.length() > 0)) {
					Toast.makeText(getContext(), "即将下载该应用", 800).show();
					Toast.makeText(getContext(), "开始下载", 600).show();
					new ApkDownloadRequester(sourceUrl).executeRequest(new ApkDownloadListener(this));
					// Consuming the lift keeps children from also treating it as a click.
					return true;
				}
			}
		}
		return super.dispatchTouchEvent(event);
	}

	protected final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
}
