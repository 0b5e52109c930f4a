package com.zallenex.yyr.entity;

import java.io.Serializable;

/**
 * One page of a magazine's desc.json: its number, type ("html" or an image), the file of the
 * page and of its thumbnail, both relative to the magazine folder.
 */
public class MagazinePage implements Serializable {

	/**
	 * Serializable so a page can travel as an Intent or Bundle extra. Every field must stay
	 * serializable.
	 */
	public int page;
	public String type;
	public String path;
	public String thumbnail;

	public MagazinePage(int page, String type, String path, String thumbnail) {
		this.page = page;
		this.type = type;
		this.path = path;
		this.thumbnail = thumbnail;
	}
}
