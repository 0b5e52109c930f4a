/*
 * Static holder for ad request settings: user id and its md5, location, city, province, screen
 * density and login value. init reads city, province and the login value from the "ntesaddata"
 * shared preferences and records the display density. saveLoginUrs encrypts a value with
 * util.encrypt and writes it to the same file under loginUrsKey.
 */
package com.netease.ad.document;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

import com.netease.ad.AdManager;
import com.netease.ad.tool.AdUtils;
import com.netease.ad.tool.util;

public final class AdSettings {
	private static boolean initialized = false;

	private static String userId;
	private static String userIdHash;
	private static String location = "";
	private static String locationProvince = "";
	private static String loginUrs = "";

	public static String city = "";
	public static String platform = "android";
	public static String province = "";
	static int density = DisplayMetrics.DENSITY_HIGH;
	public static String loginUrsKey = "loginURS";

	public static String getUserId() {
		return userId;
	}

	/**
	 * A null key gives null, a null context falls back to the AdManager context, and a missing
	 * entry gives an empty string.
	 */
	private static String readPref(Context context, String key) {
		if (key == null) {
			return null;
		}
		if (context == null) {
			context = AdManager.getInstance().getContent();
		}
		SharedPreferences pref = context.getSharedPreferences("ntesaddata",
				Context.MODE_PRIVATE);
		return pref.getString(key, "");
	}

	/**
	 * The initialized flag is cleared here and set once the stored values are read. Stored
	 * values replace the defaults, so after this call city and province are empty strings, not
	 * null, when nothing was saved.
	 */
	public static void init(Context context) {
		AdSettings.initialized = false;
		AdSettings.density = context.getResources().getDisplayMetrics().densityDpi;
		AdSettings.city = readPref(context, "city");
		AdSettings.province = readPref(context, "province");
		AdSettings.loginUrs = readPref(context, loginUrsKey);
		AdSettings.initialized = true;
	}

	/**
	 * The hash is recomputed on each change, and getCacheDir appends it, so changing the user
	 * switches the cache directory.
	 */
	public static void setUserId(String userId) {
		AdSettings.userId = userId;
		userIdHash = AdUtils.md5(userId);
	}

	public static void setLocation(String location, String province) {
		AdSettings.location = location;
		locationProvince = province;
	}

	public static String getUserIdHash() {
		return userIdHash;
	}

	public static void saveLoginUrs(String loginUrs) {
		// The field keeps the encrypted form, matching what init reads back from preferences
		// without decrypting.
		AdSettings.loginUrs = util.encrypt(loginUrs);
		String key = loginUrsKey;
		String value = AdSettings.loginUrs;
		// If util.encrypt returns null, nothing is written, though the field has already been set
		// to null.
		if (key == null || value == null)
			return;
		Context context = AdManager.getInstance().getContent();
		SharedPreferences pref = context.getSharedPreferences("ntesaddata",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, value);
		// commit writes synchronously before returning.
		editor.commit();
	}

	public static boolean isInitialized() {
		return initialized;
	}
}
