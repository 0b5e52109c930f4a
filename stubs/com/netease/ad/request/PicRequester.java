/*
 * Stand-in for the ad SDK's image request (outside code that can't be had here): a GET of the
 * url on its own thread; an image that decodes is saved in AdFileCache under md5(url), where
 * AdImageCache looks next time. The answer comes on the main thread: a GifResult with status 0,
 * or a Result with status -1.
 */
package com.netease.ad.request;

import android.os.Handler;
import android.os.Looper;

import com.netease.ad.document.AdFileCache;
import com.netease.ad.pic.tool.GifFrame;
import com.netease.ad.pic.tool.PicDecoder;
import com.netease.ad.result.GifResult;
import com.netease.ad.result.Result;
import com.netease.ad.tool.AdUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class PicRequester {
	private final String url;

	public PicRequester(String url) {
		this.url = url;
	}

	public void startRequest(final AdRequestListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Result result = load();
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						listener.OnAdRequestComplete(result);
					}
				});
			}
		}).start();
	}

	private Result load() {
		Result result = new Result(5); // status stays -1
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url)
					.openConnection();
			byte[] bytes;
			try {
				bytes = AdUtils.readStream(conn.getInputStream());
			} finally {
				conn.disconnect();
			}
			GifFrame frame = PicDecoder.getInstance().decode(bytes);
			if (frame != null) {
				AdFileCache.saveCache(bytes, AdUtils.md5(url));
				frame.imageName = AdFileCache.cachePath(url);
				GifResult gifResult = new GifResult();
				gifResult.status = 0;
				gifResult.gif = frame;
				result = gifResult;
			}
		} catch (IOException e) {
			result.setException(e);
		}
		return result;
	}
}
