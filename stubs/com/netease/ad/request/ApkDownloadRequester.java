/*
 * Stand-in for the ad SDK's APK download (outside code that can't be had here): a GET of the url
 * on its own thread into AdFileCache.getCacheDir(2), named by the url's last path segment (md5 of
 * the url when it has none). The answer comes on the main thread: a FileResult with status 0 and
 * the file, or status -1.
 */
package com.netease.ad.request;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.netease.ad.document.AdFileCache;
import com.netease.ad.result.FileResult;
import com.netease.ad.tool.AdUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class ApkDownloadRequester {
	private final String url;

	public ApkDownloadRequester(String url) {
		this.url = url;
	}

	public void executeRequest(final AdRequestListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final FileResult result = download();
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						listener.OnAdRequestComplete(result);
					}
				});
			}
		}).start();
	}

	private FileResult download() {
		FileResult result = new FileResult(); // status stays -1 until done
		String name = Uri.parse(url).getLastPathSegment();
		if (name == null || name.length() == 0)
			name = AdUtils.md5(url);
		File file = new File(AdFileCache.getCacheDir(2), name);
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url)
					.openConnection();
			try {
				InputStream in = conn.getInputStream();
				FileOutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				out.close();
				in.close();
			} finally {
				conn.disconnect();
			}
			result.file = file;
			result.status = 0;
		} catch (IOException e) {
			result.setException(e);
		}
		return result;
	}
}
