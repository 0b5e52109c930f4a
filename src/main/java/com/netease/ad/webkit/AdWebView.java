/*
 * Sets up a WebView for ad pages: JavaScript, zoom, file access and cache-first loading are on,
 * and HTTP auth entries are seeded from the device account when there is one. It installs
 * AdWebViewClient, AdWebChromeClient and AdDownloadListener, and hands the given PageEventListener
 * to the client, which calls it when each page finishes.
 */
package com.netease.ad.webkit;

import android.app.Activity;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.netease.ad.account.model.Account;
import com.netease.ad.tool.DeviceInfo;

public final class AdWebView extends WebView {
	private Activity activity;
	PageEventListener pageListener;
	AdWebViewClient client;

	public AdWebView(final Activity activity,
			final PageEventListener listener) {
		super(activity);
		this.pageListener = listener;
		this.activity = activity;

		WebSettings settings = getSettings();
		settings
				.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		settings.setAllowFileAccess(true);
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setUseWideViewPort(true);
		settings.setLightTouchEnabled(true);
		settings.setSavePassword(true);
		
		DeviceInfo deviceinfo = DeviceInfo.getInstance();
		if (deviceinfo.hasAccount())
		{
			Account account = deviceinfo.getAccountHolder().getAccount();
			// Stores an empty username and password for the account's host and realm.
			setHttpAuthUsernamePassword(account.getHost(), account.getRealm()+"", "", "");
		}
		else
		{
			setHttpAuthUsernamePassword("", "", "", "");
		}

		this.client = new AdWebViewClient(activity);
		this.client.setPageEventListener(this.pageListener);
		setWebViewClient(this.client);
		setWebChromeClient(new AdWebChromeClient(activity));
		// If building the download listener throws, the view still works but has no download
		// listener.
		try {
			setDownloadListener(new AdDownloadListener());
		} catch (Exception e) {

		}
	}
}
