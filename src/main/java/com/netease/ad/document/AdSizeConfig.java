/*
 * Holds the ad banner size; init stores the given width, sets the height to 50 dp in pixels and
 * derives density as height over 50, e.g. 75 px gives 1.5.
 */
package com.netease.ad.document;

import com.netease.ad.AdManager;
import com.netease.ad.tool.AdUtils;

public final class AdSizeConfig {
	public static int adWidth = 320;
	public static int adHeight = 50;
	private static boolean sizeDefault = true;
	private static float density = 1f;

	public static void init(int width) {
		sizeDefault = false;
		adWidth = width;
		adHeight = AdUtils.dpToPx(AdManager.getInstance().getContent(), 50);
		density = adHeight / 50.0F;
	}
}
