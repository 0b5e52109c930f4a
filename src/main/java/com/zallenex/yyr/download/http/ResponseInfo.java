package com.zallenex.yyr.download.http;

/**
 * The result of a finished request; for a download, the file.
 */
public class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		// Set once. For a download, this is the file the handler wrote.
		this.result = result;
	}
}
