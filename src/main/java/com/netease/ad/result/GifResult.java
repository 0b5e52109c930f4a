/*
 * Result carrying a decoded GifFrame, built with result code 5.
 */
package com.netease.ad.result;

import com.netease.ad.pic.tool.GifFrame;

public final class GifResult extends Result {

	public GifFrame gif = null;

	public GifResult() {
		super(5);

	}

}
