/*
 * Holds a response's code, message text and list of Magazine releases.
 */
package com.zallenex.yyr;

import com.zallenex.yyr.entity.Magazine;

import java.util.List;

public class MagazineResult {

	public int code;

	public String msg;

	public List<Magazine> releases;

}
