/*
 * Stand-in for part of the ad SDK (outside code that can't be had here): AdManager, which keeps
 * the application context and the screen height, runs the SDK's setup and makes the controllers.
 */
package com.netease.ad;

import android.content.Context;
import android.util.DisplayMetrics;

import com.netease.ad.document.AdImageCache;
import com.netease.ad.document.AdSettings;
import com.netease.ad.document.AdSizeConfig;
import com.netease.ad.document.AdStatManager;
import com.netease.ad.util.AdItemCodec;

import java.util.HashMap;

public final class AdManager {
	private static final AdManager INSTANCE = new AdManager();

	private Context context;
	public int screenHeight;

	private AdManager() {
	}

	public static AdManager getInstance() {
		return INSTANCE;
	}

	public void init(Context context, String appId) {
		this.context = context.getApplicationContext();
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		screenHeight = metrics.heightPixels;
		AdSettings.init(context);
		AdSizeConfig.init(metrics.widthPixels);
		AdItemCodec.checkPermissions(context);
	}

	public Context getContent() {
		return context;
	}

	public void destroy() {
		AdStatManager.getInstance().release();
		AdImageCache.clearMemory();
	}

	public AdController creatAdController(HashMap<String, String> params) {
		return new AdController(params.get("category"), params.get("location"));
	}
}
