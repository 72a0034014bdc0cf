package com.zenribex.airdiskhdd.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.UUID;

/**
 * Identity of this phone/TV as the disk sees it at login.
 */
public class AndroidConfig {

    private static final String PREFS = "android_config";
    private static final String KEY_UUID = "device_uuid";

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    /** A uuid made on first use and kept in the app's preferences. */
    public static synchronized String getDeviceUuid(Context context) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uuid = sp.getString(KEY_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            sp.edit().putString(KEY_UUID, uuid).apply();
        }
        return uuid;
    }
}
