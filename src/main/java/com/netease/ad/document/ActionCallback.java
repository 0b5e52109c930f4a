/*
 * Hook that AdItemClickListener runs when a download-action ad is clicked.
 */
package com.netease.ad.document;

interface ActionCallback {
	public void onAction();
}
