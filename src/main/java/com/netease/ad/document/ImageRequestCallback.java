/*
 * Completes a download started by AdImageCache.loadImage. It takes and removes the listener list
 * stored under the URL, caches a successful GifResult's frame in memory under the md5 key, and
 * calls each non-null listener with that frame. On failure or any other result type, each listener
 * gets null instead. tag is the arg of the request that started the download.
 */
package com.netease.ad.document;

import com.netease.ad.listener.RequestImageListener;
import com.netease.ad.pic.tool.GifFrame;
import com.netease.ad.request.AdRequestListener;
import com.netease.ad.result.GifResult;
import com.netease.ad.result.Result;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;

final class ImageRequestCallback implements AdRequestListener {
	private final String url;
	private final String key;
	private final Object tag;

	ImageRequestCallback(String url, String key, Object tag) {
		this.url = url;
		this.key = key;
		this.tag = tag;
	}

	@Override
	public final void OnAdRequestComplete(Result result) {
		ArrayList list = (ArrayList) AdImageCache.pendingRequests
				.get(this.url);
		// Removing the entry before notifying means a listener that calls loadImage again starts a
		// new lookup instead of joining a finished list.
		AdImageCache.pendingRequests.remove(this.url);
		boolean isSuccess = result.status == 0;
		if ((isSuccess) && ((result instanceof GifResult))) {
			GifFrame gifFrame = ((GifResult) result).gif;
			AdImageCache.memoryCache
					.put(this.key, new SoftReference(gifFrame));

			Iterator iter = list.iterator();
			while (iter.hasNext()) {
				RequestImageListener listener = (RequestImageListener) iter
						.next();
				if (listener != null) {
					listener.onRecievedImage(gifFrame, this.tag);
				}
			}
		} else {
			Iterator iter2 = list.iterator();
			while (iter2.hasNext()) {
				RequestImageListener listener2 = (RequestImageListener) iter2
						.next();
				if (listener2 != null) {
					listener2.onRecievedImage(null, this.tag);
				}
			}
		}
	}
}
