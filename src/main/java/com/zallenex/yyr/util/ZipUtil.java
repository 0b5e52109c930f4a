/*
 * Extracts a zip archive onto disk by walking its entries with ZipFile and copying each file
 * through a 4 KB buffer. Each entry's streams are closed quietly, and the archive is closed even
 * when an entry fails.
 */
package com.zallenex.yyr.util;

import com.zallenex.yyr.download.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class ZipUtil {

	/**
	 * Unpacks every entry of the archive under folderPath: directories are created, files
	 * written.
	 */
	public static void upZipFile(File zipFile, String folderPath)
			throws ZipException, IOException {
		File folder = new File(folderPath);
		ZipFile zf = new ZipFile(zipFile);
		try {
			Enumeration<? extends ZipEntry> entries = zf.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				// Entry names resolve under folderPath, so an entry a/b.png lands at
				// folderPath/a/b.png.
				File file = new File(folder, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// Parents are made first, since an archive need not list a directory entry before
				// the files inside it.
				file.getParentFile().mkdirs();
				InputStream in = null;
				OutputStream out = null;
				try {
					in = zf.getInputStream(entry);
					out = new FileOutputStream(file);
					byte[] buffer = new byte[4096];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					IOUtils.closeQuietly(in);
					IOUtils.closeQuietly(out);
				}
			}
		} finally {
			zf.close();
		}
	}
}
