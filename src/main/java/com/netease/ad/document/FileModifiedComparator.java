/*
 * Orders files by ascending last-modified time, so trimCache deletes from the front of the sorted
 * array, oldest first.
 */
package com.netease.ad.document;

import java.io.File;
import java.util.Comparator;

final class FileModifiedComparator implements Comparator<File> {
	@Override
	public int compare(File f1, File f2) {
		if (f1.lastModified() > f2.lastModified())
			return 1;
		if (f1.lastModified() == f2.lastModified()) {
			return 0;
		}
		return -1;
	}
}
