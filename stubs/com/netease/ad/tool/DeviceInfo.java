/*
 * Stand-in for the ad SDK's device information (outside code that can't be had here). Sign-in is
 * not rebuilt: hasAccount() is false, and the account holder exists only so AdWebView compiles.
 */
package com.netease.ad.tool;

import android.os.Environment;

import com.netease.ad.account.model.Account;

public final class DeviceInfo {
	private static final DeviceInfo INSTANCE = new DeviceInfo();
	private final AccountHolder accountHolder = new AccountHolder();

	public static boolean isSdCardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	public static DeviceInfo getInstance() {
		return INSTANCE;
	}

	public boolean hasAccount() {
		return false;
	}

	public AccountHolder getAccountHolder() {
		return accountHolder;
	}

	public static final class AccountHolder {
		/** No one signs in here, so there is no account. */
		public Account getAccount() {
			return null;
		}
	}
}
