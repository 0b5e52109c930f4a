/*
 * Stand-in for the ad SDK's request listener (outside code that can't be had here): gets the
 * result of a request on the main thread.
 */
package com.netease.ad.request;

import com.netease.ad.result.Result;

public interface AdRequestListener {
	void OnAdRequestComplete(Result result);
}
