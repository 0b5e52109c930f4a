package com.zallenex.yyr.util;

import java.io.File;

public class FileUtil {

	/** Deletes the folder at path with everything it holds. */
	public static void delFolder(String path) {
		File folder = new File(path);
		File[] files = folder.listFiles();
		// Null for a plain file or a missing path. Children go first, because delete removes only
		// an empty folder.
		if (files != null) {
			for (File file : files) {
				delFolder(file.getPath());
			}
		}
		folder.delete();
	}
}
