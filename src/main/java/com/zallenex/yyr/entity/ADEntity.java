package com.zallenex.yyr.entity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * One banner ad of the store; imgsrc is the banner image's URL.
 */
public class ADEntity {

	private String imgsrc;

	public String getImgsrc() {
		return imgsrc;
	}

	/**
	 * Parses the GETAD answer, a JSON array of objects with "imgsrc"; a body that can't be parsed
	 * gives null.
	 */
	public static List<ADEntity> getAdList(String body) {
		try {
			// The anonymous TypeToken subclass keeps the List<ADEntity> element type, which
			// List.class alone would lose to erasure.
			return new Gson().fromJson(body, new TypeToken<List<ADEntity>>() {
			}.getType());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
