/*
 * Stand-in for the ad SDK's utilities (outside code that can't be had here): md5 keys, reading a
 * stream, dp to px.
 */
package com.netease.ad.tool;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class AdUtils {

	/**
	 * 32 lower-case hex digits of the UTF-8 bytes; null is hashed as "".
	 */
	public static String md5(String s) {
		if (s == null)
			s = "";
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * All bytes of the stream; null when the stream is null or reading fails (PicDecoder.decode
	 * gives null for it).
	 */
	public static byte[] readStream(InputStream in) {
		if (in == null)
			return null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		try {
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} catch (IOException e) {
			return null;
		}
		return out.toByteArray();
	}

	public static int dpToPx(Context context, int dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}
