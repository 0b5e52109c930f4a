/*
 * Stand-in for part of the ad SDK (outside code that can't be had here): AdView, the banner view of
 * one AdItem. It shows what AdViewFactory builds and builds it again when the item's image arrives.
 */
package com.netease.ad;

import android.content.Context;
import android.widget.FrameLayout;

import com.netease.ad.document.AdImageCache;
import com.netease.ad.document.AdItem;
import com.netease.ad.document.AdViewFactory;
import com.netease.ad.listener.RequestImageListener;
import com.netease.ad.pic.tool.GifFrame;

public class AdView extends FrameLayout {
	private AdItem adItem;
	private int textColor;
	private int bgColor;

	public AdView(Context context, AdItem item, int textColor, int bgColor) {
		super(context);
		this.adItem = item;
		this.textColor = textColor;
		this.bgColor = bgColor;
		addView(AdViewFactory.createAdView(this));
		// the item is the listener of loadImage and passes the frame on to this one
		item.setImageListener(new RequestImageListener() {
			@Override
			public void onRecievedImage(GifFrame frame, Object tag) {
				removeAllViews();
				addView(AdViewFactory.createAdView(AdView.this));
			}
		});
		AdImageCache.loadImage(item.getImgURL(), item, null);
	}

	public AdItem getAdItem() {
		return adItem;
	}

	public int getTextColor() {
		return textColor;
	}

	public int getBgColor() {
		return bgColor;
	}
}
