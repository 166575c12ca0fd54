/*
 * Measures and empties the app's two cache folders. getTotalCacheSize sums both folder trees with
 * folderSize and formats the byte count with formatSize. Each clear method empties one folder but
 * keeps the folder itself. A missing folder, such as an external cache that can't be reached,
 * counts as 0 bytes, and clearing it does nothing.
 */
package com.quatatia.base.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * The app's caches: its internal cache folder and its external cache folder.
 */
public class CacheUtil {

    /**
     * The size of both caches, such as "0K", "12.5K" or "1.5MB".
     */
    public static String getTotalCacheSize(Context context) {
        long size = folderSize(context.getCacheDir()) + folderSize(context.getExternalCacheDir());
        return formatSize(size);
    }

    /**
     * Empties the internal cache folder.
     */
    public static void clearCache(Context context) {
        deleteContents(context.getCacheDir());
    }

    /**
     * Empties the external cache folder.
     */
    public static void clearCacheDirs(Context context) {
        deleteContents(context.getExternalCacheDir());
    }

    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return context.getPackageManager().getApplicationLabel(info).toString();
    }

    static String formatSize(long size) {
        String[] units = {"K", "MB", "GB", "TB"};
        // Sizes start in K, so anything under 1024 bytes shows as a fraction: 512 bytes gives
        // "0.5K".
        double value = size / 1024.0;
        int unit = 0;
        // Divides by 1024 for each step and stops at TB. For example, 1,572,864 bytes is 1536K,
        // then 1.5, which gives "1.5MB".
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Rounds half-up to two places and drops trailing zeros, so 1.25 stays "1.25" and 1.50
        // becomes "1.5".
        return new BigDecimal(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString() + units[unit];
    }

    private static long folderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles gives null for a folder it can't read, and such a folder adds nothing.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += folderSize(child);
            }
        }
        return size;
    }

    private static void deleteContents(File folder) {
        File[] children = folder == null ? null : folder.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Children are emptied first, so each folder is already empty when its own delete
            // runs.
            deleteContents(child);
            child.delete();
        }
    }
}
