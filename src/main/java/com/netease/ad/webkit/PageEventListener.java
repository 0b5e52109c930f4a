package com.netease.ad.webkit;

public abstract interface PageEventListener {
	public abstract void onPageLoaded();
}
