package com.netease.ad.document;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files by last modified time, oldest first.
 */
final class FileModifiedComparator implements Comparator {
	@Override
	public int compare(Object f1, Object f2) {
		if (((File) f1).lastModified() > ((File) f2).lastModified())
			return 1;
		if (((File) f1).lastModified() == ((File) f2).lastModified()) {
			return 0;
		}
		return -1;
	}
}
