package com.zenribex.airdiskhdd.utils;

import java.util.Locale;

/**
 * Turns byte counts into readable sizes.
 */
public class ConvertUtil {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /**
     * 1024-based, with the given number of decimals: convertFileSize(1536, 2) gives "1.50 KB".
     * Plain bytes have no decimals.
     */
    public static String convertFileSize(long size, int decimals) {
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        if (unit == 0) {
            return size + " " + UNITS[0];
        }
        return String.format(Locale.US, "%." + decimals + "f %s", value, UNITS[unit]);
    }

    /**
     * One decimal; si chooses 1000 instead of 1024 as the step: byteConvert(1536, false) gives
     * "1.5 KB".
     */
    public static String byteConvert(long size, boolean si) {
        int step = si ? 1000 : 1024;
        double value = size;
        int unit = 0;
        while (value >= step && unit < UNITS.length - 1) {
            value /= step;
            unit++;
        }
        if (unit == 0) {
            return size + " " + UNITS[0];
        }
        return String.format(Locale.US, "%.1f %s", value, UNITS[unit]);
    }
}
