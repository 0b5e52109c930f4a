package com.zallenex.yyr.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The web view of a reader page, inflated from the page layout.
 */
public class MineWebView extends WebView {

	public MineWebView(Context context) {
		super(context);
	}

	/**
	 * Layout inflation uses this (Context, AttributeSet) constructor.
	 */
	public MineWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MineWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
