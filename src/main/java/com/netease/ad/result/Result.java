/*
 * Base result holding a numeric code and an optional exception. The exception constructor leaves
 * code at 0, and status starts at -1.
 */
package com.netease.ad.result;

public class Result {

	Exception exception = null;
	int code = 0;

	public Result(int code) {
		this.code = code;
	}

	public Result(Exception exception) {
		this.exception = exception;
	}

	public final int getCode() {
		return code;
	}

	public int status = -1;

	public final void setException(Exception e) {
		exception = e;
	}
}
