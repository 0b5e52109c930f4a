/*
 * Hands each WebView download to ApkDownloadRequester after a start toast, and lets
 * DownloadResultHandler report the outcome through this listener's context.
 */
package com.netease.ad.webkit;

import android.content.Context;
import android.webkit.DownloadListener;
import android.widget.Toast;

import com.netease.ad.AdManager;
import com.netease.ad.request.ApkDownloadRequester;

public final class AdDownloadListener implements DownloadListener {
	Context context;

	public AdDownloadListener() {
		// Context from AdManager, which DownloadResultHandler reads to show toasts and start the
		// installer.
		this.context = AdManager.getInstance().getContent();
	}

	@Override
	public final void onDownloadStart(final String url, final String userAgent,
			final String contentDisposition, final String mimeType, final long contentLength) {
		Toast.makeText(this.context, "开始下载", 600).show();
		new ApkDownloadRequester(url).executeRequest(
				new DownloadResultHandler(this));
	}
}
