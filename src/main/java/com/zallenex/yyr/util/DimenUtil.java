package com.zallenex.yyr.util;

import android.content.Context;

public class DimenUtil {

	/** dp to px, rounded; 10dp at density 3 gives 30px. */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to nearest: 1dp at density 1.5 gives 1.5 + 0.5, so
		// 2px.
		return (int) (dpValue * scale + 0.5f);
	}
}
