package com.zenribex.airdiskhdd.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class SDCardUtil {
    /**
     * The primary external storage folder, always ending in "/" because callers append names
     * straight to it.
     */
    public static String getPrimarySDCard() {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        return path.endsWith(File.separator) ? path : path + File.separator;
    }

    /**
     * Bytes free for the app on the file system holding path.
     */
    public static long getAvailableSizeOf(String path) {
        StatFs stat = new StatFs(path);
        return stat.getAvailableBytes();
    }
}
