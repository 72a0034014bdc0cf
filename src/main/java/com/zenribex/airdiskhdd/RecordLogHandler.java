package com.zenribex.airdiskhdd;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * Records the app's log (logcat) to a file in a folder, which the settings can share.
 */
public class RecordLogHandler {

    /** The log folder, null while nothing records. */
    public static String PATH_LOGCAT;

    private static RecordLogHandler instance;

    private final Context context;
    private Process logcat;

    private RecordLogHandler(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized RecordLogHandler getInstance(Context context) {
        if (instance == null) {
            instance = new RecordLogHandler(context);
        }
        return instance;
    }

    /** Starts writing this app's log into PATH_LOGCAT/app.log; stop() ends it. */
    public synchronized void start() {
        if (logcat != null) {
            return;
        }
        File dir = context.getExternalFilesDir("log");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "log");
        }
        dir.mkdirs();
        PATH_LOGCAT = dir.getPath();
        try {
            logcat = new ProcessBuilder("logcat", "-v", "time", "--pid=" + android.os.Process.myPid(),
                    "-f", new File(dir, "app.log").getPath()).start();
        } catch (IOException e) {
            // no logcat here: the folder keeps what it has
        }
    }

    public synchronized void stop() {
        if (logcat != null) {
            logcat.destroy();
            logcat = null;
        }
    }
}
