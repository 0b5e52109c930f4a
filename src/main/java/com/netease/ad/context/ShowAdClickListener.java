/*
 * Handles the Show button: it takes an ad from the activity's controller, renders the ad's HTML in
 * the WebView, and lists the id of every cached ad followed by the current ad's JSON in the text
 * view. When no ad is returned, it shows an empty marker instead.
 */
package com.netease.ad.context;

import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.netease.ad.AdInfo;

final class ShowAdClickListener implements View.OnClickListener {

	final NTESAdTest activity;
	private final WebView webView;
	private final TextView textView;

	ShowAdClickListener(NTESAdTest adTest, WebView view, TextView text) {
		activity = adTest;
		webView = view;
		textView = text;
	}

	@Override
	public final void onClick(View v) {
		AdInfo ad = activity.adController.getAd();
		if (ad != null) {
			Log.d("AdInfo", ad.getImgUrl());
			String html = ad.getHtml();
			webView.loadData(html, "text/html", "utf-8");

			String allads = "全部广告:";
			for (int i = 0; i < activity.adController.getCache().size(); i++) {
				allads += activity.adController.getCache().get(i).getId() + " ";
			}
			allads += "\n当前广告： " + ad.getJSON();

			textView.setText(allads);
		} else {
			textView.setText("Empty!!!");
		}
	}

}
