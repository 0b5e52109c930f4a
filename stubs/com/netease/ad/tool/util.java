/*
 * Stand-in for the ad SDK's file and string helpers (outside code that can't be had here).
 */
package com.netease.ad.tool;

import java.io.IOException;
import java.io.RandomAccessFile;

public final class util {

	/**
	 * Sets the file's modification time to now by growing it by one byte and cutting it back
	 * (AdFileCache calls this when File.setLastModified has failed).
	 */
	public static void touchFile(String path) {
		try {
			RandomAccessFile file = new RandomAccessFile(path, "rw");
			long length = file.length();
			file.setLength(length + 1);
			file.setLength(length);
			file.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Not a real cipher: the SDK's encryption can't be had here, so the string is returned
	 * unchanged.
	 */
	public static String encrypt(String s) {
		return s;
	}
}
