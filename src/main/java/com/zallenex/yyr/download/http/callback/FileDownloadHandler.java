/*
 * Copies an HTTP entity's body to a target file, either overwriting it or appending to resume an
 * earlier partial download. It reports progress to an optional callback, which can stop the copy.
 * After a full copy, the file is renamed to the base name of the server-supplied file name when
 * one is given.
 */
package com.zallenex.yyr.download.http.callback;

import android.text.TextUtils;

import com.zallenex.yyr.download.IOUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.HttpEntity;

public class FileDownloadHandler {

	public File handleEntity(HttpEntity entity,
			RequestCallBackHandler callBackHandler, String target,
			boolean isResume, String responseFileName) throws IOException {

		File targetFile = null;
		if (entity == null || TextUtils.isEmpty(target))
			return targetFile;

		targetFile = new File(target);
		// Creates missing parent folders and an empty file before writing.
		if (!targetFile.exists()) {
			File dir = targetFile.getParentFile();
			if (dir.exists() || dir.mkdirs()) {
				targetFile.createNewFile();
			}
		}
		BufferedInputStream bufferedInputStream = null;
		BufferedOutputStream bufferedOutputStream = null;
		long current = 0;
		try {
			FileOutputStream fileOutputStream = null;
			if (isResume) {
				current = targetFile.length();
				fileOutputStream = new FileOutputStream(target, true);
			} else {
				fileOutputStream = new FileOutputStream(target);
			}

			// When resuming, bytes already on disk count as done; e.g. 400 bytes present and a
			// content length of 600 give a total of 1000, starting at 400.
			long total = entity.getContentLength() + current;
			bufferedInputStream = new BufferedInputStream(entity.getContent());
			bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
			if (callBackHandler != null) {
				// A false return stops here and returns the file as written so far, without
				// renaming it.
				if (!callBackHandler.updateProgress(total, current, true)) {
					return targetFile;
				}
			}
			byte[] tmp = new byte[4096];
			int len;
			while ((len = bufferedInputStream.read(tmp)) != -1) {
				bufferedOutputStream.write(tmp, 0, len);
				current += len;
				if (callBackHandler != null) {
					if (!callBackHandler.updateProgress(total, current, false)) {
						return targetFile;
					}
				}
			}

			bufferedOutputStream.flush();

			if (callBackHandler != null) {
				// Final forced report after the last chunk is written.
				callBackHandler.updateProgress(total, current, true);
			}
		} finally {
			IOUtils.closeQuietly(bufferedInputStream);
			IOUtils.closeQuietly(bufferedOutputStream);
		}

		String fileName = baseName(responseFileName);
		if (targetFile.exists() && !TextUtils.isEmpty(fileName)) {
			File newFile = new File(targetFile.getParent(), fileName);
			// Prefixes the current time in milliseconds until the name is unused.
			while (newFile.exists()) {
				newFile = new File(targetFile.getParent(),
						(System.currentTimeMillis() + fileName));
			}
			// If renaming fails, the original path is returned.
			if (targetFile.renameTo(newFile)) {
				targetFile = newFile;
			}
		}

		return targetFile;
	}

	private static String baseName(String name) {
		if (TextUtils.isEmpty(name)) {
			return null;
		}
		// Handles both separator styles; e.g. a/b\c.zip yields c.zip.
		int index = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		String baseName = name.substring(index + 1);
		if (".".equals(baseName) || "..".equals(baseName)) {
			return null;
		}
		return baseName;
	}
}
