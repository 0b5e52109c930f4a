/*
 * Stand-in for part of the ad SDK (outside code that can't be had here): AdInfo, one ad as
 * AdController gives it: its image URL, its JSON and a plain HTML page of it.
 */
package com.netease.ad;

import com.netease.ad.document.AdItem;
import com.netease.ad.util.AdItemCodec;

public final class AdInfo {
	private AdItem item;

	AdInfo(AdItem item) {
		this.item = item;
	}

	public String getImgUrl() {
		return item.getImgURL();
	}

	public String getJSON() {
		return AdItemCodec.toJson(item);
	}

	public String getHtml() {
		return "<html><body><img src=\"" + item.getImgURL() + "\"/><p>"
				+ item.getMainTitle() + "</p><p>" + item.getSubTitle()
				+ "</p></body></html>";
	}
}
