/*
 * Runs AdStatManager's flush, send and reschedule cycle for message 0 and ignores other codes;
 * overriding dispatchMessage bypasses handleMessage and any Runnable posted here.
 */
package com.netease.ad.document;

import android.os.Handler;
import android.os.Message;

final class StatMessageHandler extends Handler {
	final AdStatManager owner;

	StatMessageHandler(AdStatManager mgr) {
		owner = mgr;
	}

	@Override
	public final void dispatchMessage(Message msg) {
		switch (msg.what) {
		default:
			break;
		case 0:
			owner.flushStats();
			owner.sendCachedStats();
			owner.scheduleSend();
		}
	}
}
