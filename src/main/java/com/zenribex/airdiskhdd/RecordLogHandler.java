package com.zenribex.airdiskhdd;

import android.content.Context;

/**
 * Records the app's log to a file, which the settings can share.
 */
public class RecordLogHandler {

    /** The recorded log, null while there is none. */
    public static String PATH_LOGCAT;

    private static RecordLogHandler instance;

    public static synchronized RecordLogHandler getInstance(Context context) {
        if (instance == null) {
            instance = new RecordLogHandler();
        }
        return instance;
    }

    public void stop() {
    }
}
