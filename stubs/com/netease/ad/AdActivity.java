/*
 * Stand-in for part of the ad SDK (outside code that can't be had here): AdActivity, which acts on
 * the extra "com.netease.ad.action": the in-app browser ("com.netease.ad.web"), a full picture
 * ("com.netease.ad.fullpic"), or the system's player for a video or audio URL.
 */
package com.netease.ad;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.netease.ad.document.AdImageCache;
import com.netease.ad.listener.RequestImageListener;
import com.netease.ad.pic.tool.GifFrame;
import com.netease.ad.widget.AdImageView;
import com.netease.ad.widget.BrowserLayout;

public class AdActivity extends Activity {
	private BrowserLayout browser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String action = getIntent().getStringExtra("com.netease.ad.action");
		String url = getIntent().getStringExtra("url");

		if ("com.netease.ad.web".equals(action)) {
			browser = new BrowserLayout(this);
			setContentView(browser);
			browser.loadUrl(url);
		} else if ("com.netease.ad.fullpic".equals(action)) {
			final AdImageView imageView = new AdImageView(this);
			setContentView(imageView);
			AdImageCache.loadImage(url, new RequestImageListener() {
				@Override
				public void onRecievedImage(GifFrame frame, Object tag) {
					if (frame != null) {
						imageView.setImage(frame.image, false);
					}
				}
			}, null);
		} else if ("com.netease.ad.video".equals(action)
				|| "com.netease.ad.audio".equals(action)) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse(url),
					"com.netease.ad.video".equals(action) ? "video/*" : "audio/*");
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		if (browser == null) {
			super.onBackPressed();
		} else if (!browser.onBackPressed()) {
			finish();
		}
	}
}
