package com.zenribex.airdiskhdd.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Download progress listeners keyed by URL. ExpandHttpUrlFetcher's interceptor looks the listener
 * up by the request's URL and reports the bytes read from the loading thread (the viewers' progress
 * views take values from any thread).
 */
public class ProgressManager {

    public interface OnProgressListener {
        void onProgress(long bytesRead, long contentLength, boolean isDone);
    }

    private static final ProgressManager INSTANCE = new ProgressManager();

    private final Map<String, OnProgressListener> listeners = new ConcurrentHashMap<>();

    public static ProgressManager getInstance() {
        return INSTANCE;
    }

    public void addProgressListener(String url, OnProgressListener listener) {
        if (url != null && listener != null) {
            listeners.put(url, listener);
        }
    }

    public void removeProgressListener(String url) {
        if (url != null) {
            listeners.remove(url);
        }
    }

    /**
     * The listener for url, or null when none is set.
     */
    public OnProgressListener getProgressListener(String url) {
        return url == null ? null : listeners.get(url);
    }
}
