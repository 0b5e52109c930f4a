/*
 * Handles clicks on BrowserLayout's toolbar, mapping view ids 100, 101, 102 and 104 to back,
 * forward, reload and close on the owner's web view and activity.
 */
package com.netease.ad.widget;

import android.view.View;
import android.widget.Toast;

final class NavClickListener implements View.OnClickListener {
	final BrowserLayout owner;

	NavClickListener(BrowserLayout browserLayout) {
		this.owner = browserLayout;
	}

	public final void onClick(View view) {
		switch (view.getId()) {
		case 100:
			// Back and forward act and toast only when history allows; reload always does.
			if (this.owner.webView.canGoBack()) {
				this.owner.webView.goBack();
				Toast.makeText(this.owner.activity, "后退", 600).show();
			}
			break;
		case 101:
			if (this.owner.webView.canGoForward()) {
				this.owner.webView.goForward();
				Toast.makeText(this.owner.activity, "前进", 600).show();
			}
			break;
		case 102:
			this.owner.webView.reload();
			Toast.makeText(this.owner.activity, "刷新", 600).show();
			break;
		case 104:
			this.owner.activity.finish();
		}
	}
}
