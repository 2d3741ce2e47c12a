/*
 * Reports and clears app storage: getCacheSize sums file lengths recursively and formats the
 * total, and cleanInternalCache deletes the contents of the internal cache directory bottom-up,
 * leaving the directory itself in place.
 */
package com.evvotec.rili.util;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 缓存大小与清理
 */
public class DataCleanManager {

    //目录总大小，例如 "0.0Byte"、"12.3KB"、"1.2MB"
    public static String getCacheSize(File file) throws Exception {
        return getFormatSize(getFolderSize(file));
    }

    //清空内部缓存目录（目录本身保留）
    public static void cleanInternalCache(Context context) {
        File[] files = context.getCacheDir().listFiles();
        if (files != null) {
            for (File f : files) {
                delete(f);
            }
        }
    }

    /**
     * A plain or missing file yields File.length(), and a directory whose listing fails counts as
     * 0.
     */
    private static long getFolderSize(File file) {
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += getFolderSize(f);
            }
        }
        return size;
    }

    private static void delete(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                delete(f);
            }
        }
        // Children are removed first because File.delete cannot remove a non-empty directory; a
        // failed delete is silently ignored.
        file.delete();
    }

    //一位小数，单位 Byte、KB、MB、GB
    private static String getFormatSize(double size) {
        String[] units = {"Byte", "KB", "MB", "GB"};
        int i = 0;
        // Example: 1536 bytes divides once to 1.5, giving 1.5KB; sizes beyond GB stay in GB, so
        // 2048 GB prints 2048.0GB.
        while (size >= 1024 && i < units.length - 1) {
            size /= 1024;
            i++;
        }
        return new BigDecimal(size).setScale(1, RoundingMode.HALF_UP).toPlainString() + units[i];
    }
}
