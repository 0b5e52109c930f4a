package com.zallenex.yyr.download;

/**
 * A failed download: the HTTP status when the server answered with an error, or the cause.
 */
public class HttpException extends Exception {

	private int exceptionCode;

	public HttpException(int exceptionCode, String detailMessage) {
		super(detailMessage);
		this.exceptionCode = exceptionCode;
	}

	public HttpException(Throwable throwable) {
		// exceptionCode stays 0 here, which tells callers the failure was not an HTTP answer.
		super(throwable);
	}

	/**
	 * The HTTP status, or 0 when the failure was not an HTTP answer.
	 */
	public int getExceptionCode() {
		return exceptionCode;
	}
}
