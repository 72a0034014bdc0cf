package com.zenribex.airdiskhdd.utils;

import android.os.Handler;
import android.os.Looper;

public class HandlerUtil {
    /**
     * A static (non-inner) handler on the main looper, so it holds no outer instance and can be
     * made from any thread.
     */
    public static class StaticHandler extends Handler {
        public StaticHandler() {
            super(Looper.getMainLooper());
        }
    }
}
