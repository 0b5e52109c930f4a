/*
 * Stand-in for part of the ad SDK (outside code that can't be had here): AdSplashActivity, the
 * splash screen: the bottom image, the ad image of the category and location if there is one,
 * and finish after three seconds.
 */
package com.netease.ad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.netease.ad.document.AdImageCache;
import com.netease.ad.listener.RequestImageListener;
import com.netease.ad.pic.tool.GifFrame;
import com.netease.ad.widget.AdImageView;

import java.util.HashMap;

public class AdSplashActivity extends Activity {
	private AdImageView adImageView;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("category", intent.getStringExtra("category"));
		params.put("location", intent.getStringExtra("location"));

		adImageView = new AdImageView(this);
		adImageView.showImage(Integer.parseInt(intent.getStringExtra("bottom_draw")));
		setContentView(adImageView);

		AdInfo ad = AdManager.getInstance().creatAdController(params).getAd();
		if (ad != null) {
			AdImageCache.loadImage(ad.getImgUrl(), new RequestImageListener() {
				@Override
				public void onRecievedImage(GifFrame frame, Object tag) {
					if (frame != null) {
						adImageView.setImage(frame.image, true);
					}
				}
			}, null);
		}

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, 3000);
	}
}
