/*
 * Progress callback; FileDownloadHandler stops copying when updateProgress returns false.
 */
package com.zallenex.yyr.download.http.callback;

public interface RequestCallBackHandler {
    public boolean updateProgress(long total, long current, boolean forceUpdateUI);
}
