/*
 * Result with code 1 that carries an array of AdItems and a position. The position defaults to 0,
 * and the array stays null until setItems.
 */
package com.netease.ad.result;

import com.netease.ad.document.AdItem;

public final class ItemsResult extends Result{

	int position = 0;
	AdItem items[] = null;
	public ItemsResult() {
		super(1);
	}
	
	public final void setPosition(int position) {
		this.position = position;
	}
	
	public final void setItems(AdItem[] items) {
		this.items = items;
	}
	
	public final AdItem[] getItems() {
		return items;
	}
	
	public final int getPosition() {
		return position;
	}

}
