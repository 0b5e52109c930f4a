/*
 * Stand-in for the ad SDK's browser button images (outside code that can't be had here):
 * placeholder icons of the set size, each a rounded square in its own colour with a word in white.
 */
package com.netease.ad.document;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public final class ImageSet {
	private int iconSize = 1;

	public void setIconSize(int size) {
		iconSize = Math.max(1, size);
	}

	public Bitmap getBackIcon() {
		return makeIcon(0xFF1E88E5, "后退");
	}

	public Bitmap getForwardIcon() {
		return makeIcon(0xFF43A047, "前进");
	}

	public Bitmap getReloadIcon() {
		return makeIcon(0xFFFB8C00, "刷新");
	}

	public Bitmap getCloseIcon() {
		return makeIcon(0xFFE53935, "关闭");
	}

	private Bitmap makeIcon(int color, String word) {
		Bitmap bitmap = Bitmap.createBitmap(iconSize, iconSize,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		float radius = iconSize / 5f;
		canvas.drawRoundRect(new RectF(0, 0, iconSize, iconSize), radius,
				radius, paint);
		paint.setColor(0xFFFFFFFF);
		paint.setTextSize(iconSize / 3f);
		paint.setTextAlign(Paint.Align.CENTER);
		float baseline = iconSize / 2f - (paint.ascent() + paint.descent()) / 2f;
		canvas.drawText(word, iconSize / 2f, baseline, paint);
		return bitmap;
	}
}
