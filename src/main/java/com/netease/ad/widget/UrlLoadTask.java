/*
 * Runnable posted by BrowserLayout.loadUrl that loads its URL into the layout's web view.
 */
package com.netease.ad.widget;

final class UrlLoadTask implements Runnable {
	final BrowserLayout outer;
	private final String url;

	UrlLoadTask(final BrowserLayout outer, final String url) {
		this.outer = outer;
		this.url = url;
	}

	public final void run() {
		this.outer.webView.loadUrl(this.url);
	}
}
