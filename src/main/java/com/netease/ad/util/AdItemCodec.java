/*
 * Converts ads between JSON and AdItem, and checks the app's manifest permissions. parseAdItem
 * parses a string and hands the object to fromJson, which copies each known key onto a fresh
 * AdItem and skips absent keys. toJson writes the same keys back. A round trip keeps the fields
 * both sides handle but resets index, image scale, newItem and any received image to their
 * defaults.
 */
package com.netease.ad.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.netease.ad.document.AdItem;
import com.netease.ad.tool.AppLog;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdItemCodec {

	public static int sdkVersion = Build.VERSION.SDK_INT;
	public static String logTag = "ad_log";

	/**
	 * Returns null when the string is not a valid JSON object, and also whenever fromJson returns
	 * null.
	 */
	public static AdItem parseAdItem(String jsonstring) {
		try {
			JSONObject json = new JSONObject(jsonstring);
			return fromJson(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * A present key whose value can't be read as the requested type throws JSONException, which
	 * makes the whole call return null. Examples are a non-numeric show_num or a res_url that is
	 * not an array. The action keys below are handled more leniently.
	 */
	public static AdItem fromJson(JSONObject jsonObj) {
		AdItem item = null;

		try {
			item = new AdItem();

			Object objStyle = jsonObj.has("style") ? jsonObj.get("style")
					: null;

			// Any style problem falls back to 0. A missing key leaves objStyle null, so toString
			// throws and the exception is caught; a value such as "abc" fails parseInt. Both "3"
			// and 3 give 3.
			int styleInt = 0;
			try {
				styleInt = Integer.parseInt(objStyle.toString());
			} catch (Exception e) {
			}
			item.setStyle(styleInt);

			if (jsonObj.has("ratio")) {
				item.setRate((float) jsonObj.getDouble("ratio"));
			}
			if (jsonObj.has("id")) {
				item.setId(jsonObj.getString("id"));
			}

			if (jsonObj.has("flight_id")) {
				item.setFlightId(jsonObj.getString("flight_id"));
			}

			if (jsonObj.has("show_time")) {
				item.setShowTime(jsonObj.getString("show_time"));
			}

			if (jsonObj.has("main_title")) {
				item.setTitle1(jsonObj.getString("main_title"));
			}

			if (jsonObj.has("sub_title")) {
				item.setTitle2(jsonObj.getString("sub_title"));
			}

			if (jsonObj.has("location")) {
				String location = jsonObj.getString("location");
				item.setLocation(location);
			}

			if (jsonObj.has("category")) {
				String category = jsonObj.getString("category");
				item.setCategory(category);
			}

			if (jsonObj.has("show_num")) {
				int num = jsonObj.getInt("show_num");
				item.setShowNum(num);
			}

			if (jsonObj.has("monitor")) {
				String monitor = jsonObj.getString("monitor");
				item.setMonitor(monitor);
			}

			if (jsonObj.has("monitorShowUrl")) {
				String monitor = jsonObj.getString("monitorShowUrl");
				item.setMonitorShowUrl(monitor);
			}

			if (jsonObj.has("monitorClickUrl")) {
				String monitor = jsonObj.getString("monitorClickUrl");
				item.setMonitorClickUrl(monitor);
			}

			if (jsonObj.has("content")) {
				item.setContent(jsonObj.getString("content"));
			}

			if (jsonObj.has("ad_loc")) {
				item.setAdLoc(jsonObj.getInt("ad_loc"));
			}

			if (jsonObj.has("res_url")) {
				JSONArray array = jsonObj.getJSONArray("res_url");
				// For ["a.png","b.png"], imgURL becomes "a.png" and allImageUrl holds both
				// entries. An empty array leaves both fields unset.
				if (array != null && array.length() > 0) {
					String[] temp = new String[array.length()];
					int length = array.length();
					for (int i = 0; i < length; i++) {
						String string = array.optString(i);
						if (i == 0) {
							item.setImgURL(string);
						}
						temp[i] = string;
					}
					item.setAllImageUrl(temp);
				}
			}

			// Errors in the action block are swallowed. Without an action key the action stays 0.
			// With an action but a missing or empty action_params, the table stays empty: names()
			// is null for an empty object, and the resulting exception is caught.
			item.getActionParams().clear();
			try {

				item.setAction(jsonObj.getInt("action"));
				JSONObject pairs = jsonObj.getJSONObject("action_params");
				for (int i = 0; i < pairs.names().length(); i++) {
					String key = pairs.names().get(i).toString();
					String value = pairs.getString(key);
					item.getActionParams().put(key, value);
				}
			} catch (Exception e) {
			}

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return item;
	}

	public static String toJson(AdItem item) {
		JSONObject jsonObj = new JSONObject();

		try {
			jsonObj.put("id", item.getId());
			jsonObj.put("flight_id", item.getFlightId());
			// A NaN or infinite rate makes this put throw, and the catch then returns only the
			// keys written so far.
			jsonObj.put("ratio", item.getRate());
			jsonObj.put("style", item.getStyle());
			jsonObj.put("main_title", item.getTitle1());
			jsonObj.put("sub_title", item.getTitle2());
			jsonObj.put("location", item.getLocation());
			jsonObj.put("category", item.getCategory());
			jsonObj.put("show_num", item.getShowNum());
			jsonObj.put("monitor", item.getMonitor());
			jsonObj.put("monitorShowUrl", item.getMonitorShowUrl());
			jsonObj.put("monitorClickUrl", item.getMonitorClickUrl());
			jsonObj.put("content", item.getContent());
			jsonObj.put("show_time", item.getShowTime());
			jsonObj.put("ad_loc", item.getAdLoc());

			String[] results = item.getAllImageUrl();
			// Written only for a non-empty array, matching fromJson, which rebuilds imgURL from
			// the first entry.
			if (results != null && results.length > 0) {
				JSONArray array = new JSONArray();
				for (String string : results) {
					array.put(string);
				}
				jsonObj.put("res_url", array);
			}

			jsonObj.put("action", item.getAction());

			JSONObject pairs = new JSONObject();
			Set<String> keys = item.getActionParams().keySet();
			for (String key : keys) {
				pairs.put(key, item.getActionParams().get(key));
			}
			jsonObj.put("action_params", pairs);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObj.toString();
	}

	/**
	 * Checks four permissions in order and returns false at the first one denied, so only that one
	 * is reported. A result of true means all four are granted.
	 */
	public static boolean checkPermissions(Context context) {
		PackageManager pm = context.getPackageManager();
		int check = -1;
		String packageName = context.getPackageName();

		check = pm.checkPermission("android.permission.INTERNET", packageName);
		if (PackageManager.PERMISSION_DENIED == check) {
			AppLog.a(logTag, "INTERNET permissions must be enabled in "
					+ "AndroidManifest.xml.");
			return false;
		}

		check = pm.checkPermission("android.permission.ACCESS_NETWORK_STATE",
				packageName);
		if (PackageManager.PERMISSION_DENIED == check) {
			AppLog.a(logTag, "ACCESS_NETWORK_STATE permissions must be enabled "
					+ "in AndroidManifest.xml.");
			return false;
		}

		check = pm.checkPermission("android.permission.READ_PHONE_STATE",
				packageName);
		if (PackageManager.PERMISSION_DENIED == check) {
			AppLog.a(logTag, "READ_PHONE_STATE permissions must be enabled in "
					+ "AndroidManifest.xml.");
			return false;
		}

		check = pm.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE",
				packageName);
		if (PackageManager.PERMISSION_DENIED == check) {
			AppLog.a(logTag,
					"WRITE_EXTERNAL_STORAGE permissions must be enabled in "
							+ "AndroidManifest.xml.");
			return false;
		}
		return true;
	}

}
