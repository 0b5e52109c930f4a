/*
 * Forwards WebView chrome events to the host Activity: load progress drives the window progress
 * bar, page titles become the activity title, and requests to open new windows are refused.
 */
package com.netease.ad.webkit;

import android.app.Activity;
import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;

public final class AdWebChromeClient extends WebChromeClient {
	private Activity activity;
	/**
	 * 基本布局参数，占满父布局空间
	 */
	RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

	public AdWebChromeClient(Activity activity) {
		this.activity = activity;
	}

	public final boolean onCreateWindow(final WebView view,
			final boolean isDialog, final boolean isUserGesture,
			final Message resultMsg) {
		super.onCreateWindow(view, isDialog, isUserGesture,
				resultMsg);
		// Returning false tells WebView that no window was created, so pop-up window requests are
		// dropped.
		return false;
	}

	/*
	 * 进度条
	 */
	public final void onProgressChanged(final WebView view,
			final int newProgress) {
		super.onProgressChanged(view, newProgress);
		// WebView reports 0 to 100 but Activity.setProgress expects 0 to 10000, so 45 becomes
		// 4500.
		this.activity.setProgress(newProgress * 100);
	}

	/*
	 * 标题捕获
	 */
	public final void onReceivedTitle(final WebView view,
			final String title) {
		super.onReceivedTitle(view, title);
		this.activity.setTitle(title);
	}
}
