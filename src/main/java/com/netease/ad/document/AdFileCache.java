/*
 * Stores ad payloads as files in a per-user directory and reads them back as streams. The
 * directory is on external storage when an SD card is mounted and under the app's files directory
 * otherwise. saveCache writes through writeFile, which checks free space, writes the bytes and
 * recounts the files; when more than 50 files were counted before a write, trimCache first deletes
 * the least recently modified fifth. openInputStream refreshes a file's modification time on each
 * read, so trimming removes the files read or written longest ago. Every path is built by
 * getCacheDir, which also creates the directory.
 */
package com.netease.ad.document;

import android.os.Environment;

import com.netease.ad.AdManager;
import com.netease.ad.tool.AdUtils;
import com.netease.ad.tool.AppLog;
import com.netease.ad.tool.DeviceInfo;
import com.netease.ad.tool.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public final class AdFileCache {

    /**
     * Counted once at class load by scanning the ads directory, then refreshed only after a
     * successful write in writeFile; deletions by trimCache or clearCache leave it unchanged until
     * the next successful write.
     */
    private static int cacheCount = countFiles();

    public static InputStream openCache(String key) {
        return openInputStream(key);
    }

    /**
     * Request type 0 selects the ads directory and 2 the apk directory; any other value leaves
     * only the user id hash, which gives a relative path. The directory is created on demand and
     * the result of mkdirs is not checked.
     */
    public static String getCacheDir(int requestType) {
        String root = "";
        if (DeviceInfo.isSdCardMounted()) {
            root = Environment.getExternalStorageDirectory().getPath()
                    + File.separator + "netease" + File.separator + "adcache"
                    + File.separator;
        } else {
            root = AdManager.getInstance().getContent().getFilesDir()
                    .getPath()
                    + File.separator + "adcache" + File.separator;
        }
        String dir = "";
        switch (requestType) {
        case 0:
            dir = root + "ads";
            break;
        case 2:
            dir = root + "apk";
            break;
        default:
            break;
        }
        // The hash is appended with no separator, so the directory is named "ads" followed by the
        // hash; while no user id has been set the field is null and string concatenation appends
        // "null".
        dir += AdSettings.getUserIdHash();

        File dirFile = new File(dir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        return dir;
    }

    /**
     * Deletes each entry in the ads directory and then the directory itself; the result is that of
     * the directory delete, and any exception is logged and gives false.
     */
    public static boolean clearCache() {
        try {
            File dir = new File(AdFileCache.getCacheDir(0));
            File[] files = dir.listFiles();
            for (File f : files) {
                f.delete();
            }
            return dir.delete();
        } catch (Exception e) {
            AppLog.logError("removeCache error.", e);
        }
        return false;
    }

    /**
     * The count is checked before writing, e.g. with 51 files trimCache removes 10 and only then
     * is the new file written.
     */
    public static boolean saveCache(byte[] content, String cacheName) {
        if (cacheCount > 50) {
            trimCache();
        }
        if (writeFile(content, cacheName)) {
            return true;
        }
        return false;
    }

    /**
     * Gives 0 when the directory does not exist; getCacheDir has normally just created it, so this
     * is the count of its entries.
     */
    private static int countFiles() {
        String dir = getCacheDir(0);
        File file = new File(dir);
        int result = 0;
        if (file.exists()) {
            result = file.listFiles().length;
        }
        return result;
    }

    /**
     * The key is appended as given, so callers pass the already hashed name; -1 marks a missing
     * file, which AdImageCache treats as a cache miss.
     */
    public static long getCacheSize(String key) {
        String cacheDir = getCacheDir(0) + File.separator + key;
        File file = new File(cacheDir);
        if (!file.exists()) {
            return -1;
        }
        return file.length();
    }

    /**
     * When free space is too small, the cache is trimmed but this write still fails. It can
     * succeed on a later attempt. A failure during the write itself is logged, the partial file
     * is removed and false is returned.
     */
    private static boolean writeFile(byte[] content, String filename) {
        boolean hasSdcard = DeviceInfo.isSdCardMounted();
        long freeSpace = 0;
        if (hasSdcard) {
            freeSpace = Environment.getExternalStorageDirectory()
                    .getFreeSpace();
        } else {
            freeSpace = AdManager.getInstance().getContent().getFilesDir()
                    .getFreeSpace();
        }

        // The whole payload must fit in the free space of the volume that holds the cache root.
        if (freeSpace < content.length) {
            trimCache();
            return false;
        }
        String dir = AdFileCache.getCacheDir(0);
        File file = new File(dir + File.separator + filename);

        try {
            // createNewFile returns false without throwing when the file already exists, and the
            // stream opened next then overwrites it.
            file.createNewFile();
        } catch (IOException e1) {
            e1.printStackTrace();
            return false;
        }
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        try {
            fos.write(content);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            try {
                fos.close();
            } catch (IOException e2) {
            }
            file.delete();
            return false;
        }

        // Recounting after the write keeps the trim threshold in saveCache in line with the
        // directory contents.
        cacheCount = countFiles();
        return true;
    }

    /**
     * Unlike getCacheSize and openCache, this hashes the key itself, so it takes the raw URL and
     * yields the same path those methods use for its md5.
     */
    public static String cachePath(String key) {
        key = AdUtils.md5(key);
        String cacheDir = getCacheDir(0) + File.separator + key;
        return cacheDir;
    }

    // removes the oldest fifth of the cached files
    private static void trimCache() {
        File dirFile = new File(AdFileCache.getCacheDir(0));
        File[] files = dirFile.listFiles();
        if (files != null) {
            Arrays.sort(files, new FileModifiedComparator());
            // Adding 0.5 before truncating rounds to the nearest count: 52 files give 10.9 and
            // remove 10, while 53 give 11.1 and remove 11; the sort puts the oldest first.
            int removeCount = (int) (files.length * 0.2f + 0.5);
            for (int i = 0; i < removeCount; i++) {
                files[i].delete();
            }
        }
    }

    private static InputStream openInputStream(String key) {
        InputStream inputStream = null;
        try {
            String cacheDir = AdFileCache.getCacheDir(0) + File.separator
                    + key;
            // Returns null when the file is missing or opening fails, so callers must handle a
            // null stream.
            if (new File(cacheDir).exists()) {
                // Refreshing the timestamp marks the file as recently used so trimCache keeps it;
                // util.touchFile is the fallback when setLastModified fails.
                if (!new File(cacheDir).setLastModified(System
                        .currentTimeMillis())) {
                    util.touchFile(cacheDir);
                }
                inputStream = new FileInputStream(cacheDir);
            }
        } catch (IOException e) {
            AppLog.logError("openCache error.", e);
        }
        return inputStream;
    }
}
