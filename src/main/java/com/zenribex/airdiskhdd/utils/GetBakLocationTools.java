package com.zenribex.airdiskhdd.utils;

import android.content.Context;
import android.os.Build;

/**
 * Where on the disk the phone's media backup goes.
 */
public class GetBakLocationTools {

    /** A folder named after this phone and the disk's bind id. */
    public static String getNewMediaBakFolder(Context context, String bindId) {
        return "Backup/" + Build.MODEL + "_" + bindId;
    }
}
