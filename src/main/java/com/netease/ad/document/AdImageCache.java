/*
 * Loads images by URL through three tiers: a memory map of soft references keyed by the URL's md5,
 * the file cache under that same key, and a network download via PicRequester. Callers asking for
 * a URL already downloading share one request: their listeners are collected in pendingRequests
 * under the raw URL, and ImageRequestCallback removes that entry and notifies them all when the
 * download ends.
 */
package com.netease.ad.document;

import com.netease.ad.listener.RequestImageListener;
import com.netease.ad.pic.tool.GifFrame;
import com.netease.ad.pic.tool.PicDecoder;
import com.netease.ad.request.PicRequester;
import com.netease.ad.tool.AdUtils;
import com.netease.ad.tool.AppLog;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public final class AdImageCache {

    /**
     * Maps the md5 key to a SoftReference of a GifFrame, so the garbage collector may clear
     * entries under memory pressure.
     */
    static HashMap memoryCache = new HashMap();
    /**
     * Maps a raw URL to the ArrayList of listeners waiting on its download; an entry exists only
     * while a download is in flight.
     */
    static Hashtable pendingRequests = new Hashtable();

    public static void clearMemory() {
        if (memoryCache != null) {
            memoryCache.clear();
        }
    }

    public static synchronized void loadImage(String imgUrl,
            RequestImageListener listener, Object arg) {
        if (imgUrl == null)
            return;

        String cacheKey = AdUtils.md5(imgUrl);

        SoftReference softRef = (SoftReference) memoryCache.get(cacheKey);
        if (softRef != null) {
            if (softRef.get() != null) {
                if (listener != null) {
                    listener.onRecievedImage((GifFrame) softRef.get(), arg);
                }
                return;
            } else {
                // A cleared reference is dropped so the lookup falls through to the file cache.
                memoryCache.remove(cacheKey);
            }
        }

        long fileLength = AdFileCache.getCacheSize(cacheKey);
        AppLog.logDebug("AdImgCache.getFileSize :" + fileLength);
        if (fileLength != -1) {
            InputStream inputStream = AdFileCache.openCache(cacheKey);
            GifFrame picFrame;
            try {
                byte[] imageBytes = AdUtils.readStream(inputStream);
                picFrame = PicDecoder.getInstance().decode(imageBytes);
                // cachePath hashes imgUrl the same way as cacheKey, so the name given is the path
                // of the file just read.
                if (picFrame != null && picFrame.imageName == null) {
                    picFrame.imageName = AdFileCache.cachePath(imgUrl);
                }
            } finally {
                if (inputStream != null)
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }
            // Only a decoded frame is kept in memory, but the listener is called either way, with
            // null when decoding failed.
            if (picFrame != null) {
                memoryCache.put(cacheKey, new SoftReference(picFrame));
            }
            if (listener != null) {
                listener.onRecievedImage(picFrame, arg);
            }
        } else {
            // a download for this url may already be running
            ArrayList listeners = (ArrayList) pendingRequests.get(imgUrl);
            if (listeners != null) {
                // A listener already waiting is not added twice, so it is notified once per
                // download.
                if (listeners.contains(listener)) {
                    return;
                } else {
                    listeners.add(listener);
                }
            } else {
                ArrayList newListeners = new ArrayList();
                // A null listener is not stored, but the empty list still marks the URL as in
                // flight so later callers join it.
                if (listener != null) {
                    newListeners.add(listener);
                }
                pendingRequests.put(imgUrl, newListeners);
                PicRequester picRequester = new PicRequester(imgUrl);
                // The callback carries the arg of this first caller only; listeners that join
                // later are notified with that same arg.
                picRequester.startRequest(new ImageRequestCallback(
                        imgUrl, cacheKey, arg));
            }
        }

    }
}
