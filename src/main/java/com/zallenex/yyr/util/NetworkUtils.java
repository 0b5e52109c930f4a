package com.zallenex.yyr.util;

public class NetworkUtils {

	/**
	 * The last path segment of the url, without its query; "http://host/a/b.zip?x=1" gives
	 * "b.zip".
	 */
	public static String getFileNameFromUrl(String url) {
		String path = url;
		int query = path.indexOf('?');
		if (query >= 0) {
			path = path.substring(0, query);
		}
		// lastIndexOf gives -1 when there is no slash, so the whole string is returned.
		return path.substring(path.lastIndexOf('/') + 1);
	}
}
