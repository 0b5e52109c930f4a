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

	public static AdItem parseAdItem(String jsonstring) {
		try {
			JSONObject json = new JSONObject(jsonstring);
			return fromJson(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	public static AdItem fromJson(JSONObject jsonOjb) {
		AdItem item = null;

		try {
			item = new AdItem();

			Object objStyle = jsonOjb.has("style") ? jsonOjb.get("style")
					: null;

			int styleInt = 0;
			try {
				styleInt = Integer.parseInt(objStyle.toString());
			} catch (Exception e) {
			}
			item.setStyle(styleInt);

			if (jsonOjb.has("ratio")) {
				item.setRate((float) jsonOjb.getDouble("ratio"));
			}
			if (jsonOjb.has("id")) {
				item.setId(jsonOjb.getString("id"));
			}

			if (jsonOjb.has("flight_id")) {
				item.setFlightId(jsonOjb.getString("flight_id"));
			}

			if (jsonOjb.has("show_time")) {
				item.setShowTime(jsonOjb.getString("show_time"));
			}

			if (jsonOjb.has("main_title")) {
				item.setTitle1(jsonOjb.getString("main_title"));
			}

			if (jsonOjb.has("sub_title")) {
				item.setTitle2(jsonOjb.getString("sub_title"));
			}

			if (jsonOjb.has("location")) {
				String location = jsonOjb.getString("location");
				item.setLocation(location);
			}

			if (jsonOjb.has("category")) {
				String category = jsonOjb.getString("category");
				item.setCategory(category);
			}

			if (jsonOjb.has("show_num")) {
				int num = jsonOjb.getInt("show_num");
				item.setShowNum(num);
			}

			if (jsonOjb.has("monitor")) {
				String monitor = jsonOjb.getString("monitor");
				item.setMonitor(monitor);
			}

			if (jsonOjb.has("monitorShowUrl")) {
				String monitor = jsonOjb.getString("monitorShowUrl");
				item.setMonitorShowUrl(monitor);
			}

			if (jsonOjb.has("monitorClickUrl")) {
				String monitor = jsonOjb.getString("monitorClickUrl");
				item.setMonitorClickUrl(monitor);
			}

			if (jsonOjb.has("content")) {
				item.setContent(jsonOjb.getString("content"));
			}

			if (jsonOjb.has("ad_loc")) {
				item.setAdLoc(jsonOjb.getInt("ad_loc"));
			}

			if (jsonOjb.has("res_url")) {
				JSONArray array = jsonOjb.getJSONArray("res_url");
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

			item.getActionParams().clear();
			try {

				item.setAction(jsonOjb.getInt("action"));
				JSONObject pairs = jsonOjb.getJSONObject("action_params");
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
