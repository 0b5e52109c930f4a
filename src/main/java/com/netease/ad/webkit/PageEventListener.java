package com.netease.ad.webkit;

/**
 * Called by AdWebViewClient every time a page finishes loading.
 */
public interface PageEventListener {
	public void onPageLoaded();
}
