/*
 * Static settings shared across the app: a platform identifier, a page size, a salt, two endpoint
 * addresses and folder paths on external storage.
 */
package com.zallenex.yyr;

import android.os.Environment;

import java.io.File;

public class Constant {

	public static String platform = "travel_android_1080_1920";
	public static int pageNum = 8;
	public static String salt = "SALT_PLACEHOLDER";
	
	public static String baseUrl = "http://c.3g.163.com/mag/api/release/platform";
	
	public static String GETAD = "http://c.3g.163.com/mz/ad/platform/travel_android_1080_1920/1.html";
	
	/**
	 * Read once when the class loads. Its trailing separator, and the one that ends FILE_ROOT and
	 * OPEN_ROOT, let callers append a file name directly.
	 */
	private static final String SDCARD_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
	
	/** 文件根目录 */
	public static final String FILE_ROOT = SDCARD_ROOT + "yyr" + File.separator + "download" + File.separator;
	/** 缓存文件 根目录 */
	public static final String OPEN_ROOT = SDCARD_ROOT + "yyr" + File.separator + "open" + File.separator;
}
