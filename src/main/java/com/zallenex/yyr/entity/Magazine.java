package com.zallenex.yyr.entity;

import com.zallenex.yyr.Constant;
import com.zallenex.yyr.util.NetworkUtils;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

/**
 * One magazine release. Gson fills name, number, cover and url from the store's answer; the
 * bookshelf fills it from an archive on the device and its unpacked folder.
 */
public class Magazine {

	private String name;
	private String number;
	private String cover;
	private String url;
	private String path;
	private String zipPath;

	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}

	public String getCover() {
		return cover;
	}

	public String getUrl() {
		return url;
	}

	public String getPath() {
		return path;
	}

	public String getZipPath() {
		return zipPath;
	}

	/**
	 * The magazines on the device: every finished archive in FILE_ROOT whose unpacked folder holds
	 * desc.json, in file-name order.
	 */
	public static List<Magazine> getMagazineList() {
		List<Magazine> list = new ArrayList<Magazine>();
		// list() is null when FILE_ROOT is missing or is not a folder; that case gives an empty
		// list.
		String[] names = new File(Constant.FILE_ROOT).list();
		if (names == null) {
			return list;
		}
		// Sorted so shelf order does not depend on the order the file system lists names in.
		Arrays.sort(names);
		for (String fileName : names) {
			// A .download file is not a finished archive, so it is left out.
			if (fileName.endsWith(".download")) {
				continue;
			}
			String path = getPath(fileName);
			File desc = new File(path, "desc.json");
			// An archive that is not unpacked yet, or has no desc.json, is left out.
			if (!desc.exists()) {
				continue;
			}
			try {
				Scanner scanner = new Scanner(desc, "UTF-8");
				// \A matches only at the start of input, so next() returns the whole file at once.
				String json = scanner.useDelimiter("\\A").next();
				scanner.close();
				// The first page's thumbnail serves as the cover. A desc.json without pages drops
				// this magazine through the catch.
				JSONObject first = new JSONObject(json).getJSONArray("pages").getJSONObject(0);
				Magazine magazine = new Magazine();
				magazine.url = fileName;
				magazine.path = path;
				magazine.zipPath = Constant.FILE_ROOT + fileName;
				magazine.cover = "file://" + new File(path, first.getString("thumbnail")).getAbsolutePath();
				// The folder name, which is the archive name up to its first dot.
				magazine.number = new File(path).getName();
				list.add(magazine);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * The folder an archive is unpacked into, as MagazineFragment.UnZip names it: OPEN_ROOT plus
	 * the file name up to its first dot; "http://host/abc.zip" gives OPEN_ROOT + "abc".
	 */
	public static String getPath(String url) {
		String fileName = NetworkUtils.getFileNameFromUrl(url);
		// split takes a regex, hence the escaped dot: "a.b.zip" gives fold "a".
		String[] arr = fileName.split("\\.");
		String fold = fileName;
		// split drops trailing empty strings, so a name made only of dots gives an empty array,
		// and the whole name is kept.
		if (arr.length >= 1) {
			fold = arr[0];
		}
		return Constant.OPEN_ROOT + fold;
	}
}
