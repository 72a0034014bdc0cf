package com.zenribex.airdiskhdd.utils;

import android.content.Context;

public class DipPixelUtil {
    /**
     * Rounds to the nearest pixel: 40 dp at density 1.5 gives 60 px.
     */
    public static int dip2px(Context context, float dip) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dip * density + 0.5f);
    }
}
