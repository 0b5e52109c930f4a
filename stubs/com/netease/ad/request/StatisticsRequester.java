/*
 * Stand-in for the ad SDK's statistics upload (outside code that can't be had here). The
 * statistics server belongs to the ad service and is not rebuilt: the batch is taken, and the
 * answer, posted to the main thread, is a TextResult of the key with status 0, as the server
 * echoes the key it stored. cancel() stops an answer not yet given.
 */
package com.netease.ad.request;

import android.os.Handler;
import android.os.Looper;

import com.netease.ad.document.AdStatItem;
import com.netease.ad.result.TextResult;

public final class StatisticsRequester {
	private final String key;
	private final AdStatItem[] items;
	private boolean cancelled = false;

	public StatisticsRequester(String key, AdStatItem[] items) {
		this.key = key;
		this.items = items;
	}

	public void startRequest(final AdRequestListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (cancelled)
					return;
				TextResult result = new TextResult(key);
				result.status = 0;
				listener.OnAdRequestComplete(result);
			}
		});
	}

	public void cancel(boolean mayInterrupt) {
		cancelled = true;
	}
}
