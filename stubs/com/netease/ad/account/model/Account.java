/*
 * Stand-in for the ad SDK's signed-in account (outside code that can't be had here). Sign-in is
 * not rebuilt, so nothing creates one; it exists so AdWebView compiles.
 */
package com.netease.ad.account.model;

public final class Account {
	private String host;
	private String realm;

	public String getHost() {
		return host;
	}

	public String getRealm() {
		return realm;
	}
}
