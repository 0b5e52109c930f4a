package com.zallenex.yyr.download.http.callback;

import com.zallenex.yyr.download.HttpException;
import com.zallenex.yyr.download.http.ResponseInfo;

/**
 * Callback of a request; every method is called on the main thread.
 */
public abstract class RequestCallBack<T> {

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);

	/**
	 * Optional progress hook. The default does nothing, so subclasses override only what they
	 * need.
	 */
	public void onLoading(long total, long current, boolean isUploading) {
	}

	public void onCancelled() {
	}
}
