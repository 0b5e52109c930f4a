package com.zallenex.yyr.download;

import android.os.Handler;
import android.os.Looper;

import com.zallenex.yyr.download.http.ResponseInfo;
import com.zallenex.yyr.download.http.callback.FileDownloadHandler;
import com.zallenex.yyr.download.http.callback.RequestCallBack;
import com.zallenex.yyr.download.http.callback.RequestCallBackHandler;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.entity.InputStreamEntity;

/**
 * Downloads a url to a file on a background thread; the callback is called on the main thread.
 */
public class HttpUtils {

	/**
	 * Bound to the main looper, so callbacks run on the main thread whichever thread posts them.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public HttpUtils() {
	}

	/**
	 * With autoResume, a target that already has bytes is asked for from its length on, and is
	 * appended to only when the server answers 206. With autoRename, the file takes the name from
	 * the server's Content-Disposition.
	 */
	public void download(final String url, final String target,
			final boolean autoResume, final boolean autoRename,
			final RequestCallBack<File> callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					// 0 when the target does not exist yet, so a fresh download sends no Range
					// header.
					long length = new File(target).length();
					if (autoResume && length > 0) {
						// Asks only for the missing bytes: a 1000-byte partial file sends
						// "bytes=1000-".
						conn.setRequestProperty("Range", "bytes=" + length + "-");
					}
					int status = conn.getResponseCode();
					// 4xx and 5xx end the download before any body is read, and the status goes to
					// the callback.
					if (status >= 400) {
						String message = conn.getResponseMessage();
						failure(callback, new HttpException(status, message), message);
						return;
					}
					// Only 206 means the Range was honoured. A 200 carries the whole file, so the
					// target is not appended to then.
					boolean isResume = status == HttpURLConnection.HTTP_PARTIAL;
					String responseFileName = autoRename ? getFileName(conn
							.getHeaderField("Content-Disposition")) : null;
					InputStreamEntity entity = new InputStreamEntity(
							conn.getInputStream(), conn.getContentLength());
					final File file = new FileDownloadHandler().handleEntity(entity,
							new RequestCallBackHandler() {
								@Override
								public boolean updateProgress(final long total,
										final long current, boolean forceUpdateUI) {
									// Each progress report is posted, so onLoading always runs on
									// the main thread.
									handler.post(new Runnable() {
										@Override
										public void run() {
											callback.onLoading(total, current, false);
										}
									});
									return true;
								}
							}, target, isResume, responseFileName);
					// Posted through the same handler after handleEntity returns, so onSuccess
					// comes after every onLoading posted before it.
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.onSuccess(new ResponseInfo<File>(file));
						}
					});
				} catch (Exception e) {
					// Any other failure, network or file, reaches the callback with code 0.
					failure(callback, new HttpException(e), e.getMessage());
				} finally {
					// Runs on every path, including the early return on an error status.
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}

	private void failure(final RequestCallBack<File> callback,
			final HttpException error, final String msg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.onFailure(error, msg);
			}
		});
	}

	/**
	 * The value of filename= in a Content-Disposition header, without quotes; null when there is
	 * none.
	 */
	private static String getFileName(String disposition) {
		if (disposition == null) {
			return null;
		}
		int index = disposition.indexOf("filename=");
		if (index < 0) {
			return null;
		}
		// "attachment; filename=\"a.zip\"; size=3" leaves "\"a.zip\"; size=3" here, and then
		// "a.zip" below.
		String name = disposition.substring(index + "filename=".length());
		// Cuts at the next parameter, if any.
		int end = name.indexOf(';');
		if (end >= 0) {
			name = name.substring(0, end);
		}
		return name.replace("\"", "").trim();
	}
}
