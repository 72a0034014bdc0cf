package com.zenribex.airdiskhdd.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Download progress listeners keyed by URL. ExpandHttpUrlFetcher's interceptor looks the listener
 * up by the request's URL and reports the bytes read; the listener is called on the main thread
 * because the viewers update their progress views from it.
 */
public class ProgressManager {

    public interface OnProgressListener {
        void onProgress(long bytesRead, long contentLength, boolean isDone);
    }

    private static final ProgressManager INSTANCE = new ProgressManager();

    private final Map<String, OnProgressListener> listeners = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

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
     * The listener for url, wrapped so it runs on the main thread, or null when none is set. The
     * wrapper drops the call if the listener was removed in the meantime.
     */
    public OnProgressListener getProgressListener(final String url) {
        if (url == null || !listeners.containsKey(url)) {
            return null;
        }
        return new OnProgressListener() {
            @Override
            public void onProgress(final long bytesRead, final long contentLength, final boolean isDone) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        OnProgressListener l = listeners.get(url);
                        if (l != null) {
                            l.onProgress(bytesRead, contentLength, isDone);
                        }
                    }
                });
            }
        };
    }
}
