/*
 * Stand-in for part of the ad SDK (outside code that can't be had here): AdController, the ads of
 * one category and location. The ad service is not rebuilt: its plain stand-in is a JSON array of
 * items in AdItemCodec's format in the file cache under category + "_" + location (no file, no ads).
 */
package com.netease.ad;

import com.netease.ad.document.AdFileCache;
import com.netease.ad.document.AdItem;
import com.netease.ad.document.AdStatManager;
import com.netease.ad.tool.AdUtils;
import com.netease.ad.util.AdItemCodec;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public final class AdController {
	private List<AdItem> items = new ArrayList<AdItem>();
	private int next = 0;

	AdController(String category, String location) {
		InputStream in = AdFileCache.openCache(category + "_" + location);
		if (in == null) {
			return;
		}
		try {
			byte[] bytes = AdUtils.readStream(in);
			in.close();
			JSONArray array = new JSONArray(new String(bytes, "UTF-8"));
			for (int i = 0; i < array.length(); i++) {
				items.add(AdItemCodec.fromJson(array.getJSONObject(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public List<AdItem> getCache() {
		return items;
	}

	/**
	 * The items are given in turn; each one given is counted as a show.
	 */
	public AdInfo getAd() {
		if (items.size() == 0) {
			return null;
		}
		AdItem item = items.get(next % items.size());
		next++;
		AdStatManager.getInstance().recordShow(item.getId(), item.getFlightId());
		return new AdInfo(item);
	}

	public void destroy() {
		items.clear();
	}
}
