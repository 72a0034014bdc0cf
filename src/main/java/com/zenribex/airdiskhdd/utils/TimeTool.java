package com.zenribex.airdiskhdd.utils;

import android.content.Context;

import java.util.Locale;

public class TimeTool {
    /**
     * Remaining time as "mm:ss", or "h:mm:ss" from one hour on: 75 gives "01:15", 3725 gives
     * "1:02:05".
     */
    public static String convertSeconds(Context context, int seconds) {
        int h = seconds / 3600;
        int m = seconds % 3600 / 60;
        int s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%02d:%02d", m, s);
    }
}
