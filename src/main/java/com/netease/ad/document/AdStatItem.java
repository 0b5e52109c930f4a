/*
 * Counter record for one id and fid pair; show and click counts start at zero and are added to by
 * AdStatManager.
 */
package com.netease.ad.document;

public final class AdStatItem {
	public String id;
	public String fid;
	final AdStatManager owner;
	public int showCount;
	public int clickCount;

	public AdStatItem(AdStatManager owner) {
		this.owner = owner;
		showCount = 0;
		clickCount = 0;
	}
}
