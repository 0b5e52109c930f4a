package com.zallenex.yyr.download;

import java.io.Closeable;

public class IOUtils {

	/**
	 * Closes the stream if there is one and ignores any error.
	 */
	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				// Errors from close are swallowed, so cleanup in a finally block never throws.
				closeable.close();
			} catch (Throwable e) {
			}
		}
	}
}
