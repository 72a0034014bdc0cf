package com.zenribex.airdiskhdd;

import com.zenribex.dmsdk.model.DMOTA;

/**
 * Globals of the connected disk, shared by screens, presenters and services.
 */
public class BaseValue {

    /** Address of the connected disk, "" when none (callers use it without a null check). */
    public static String Host = "";
    public static String mac;
    public static String model;
    public static String DeviceName;

    public static int supportFucntion;
    /** Vault folder on the disk. */
    public static String ValutPath;

    public static DMOTA dmota;

    public static long diskFreeSize;
    public static long taskTotalSize;

    public static void cleanDeviceInfo() {
        Host = "";
        mac = null;
        model = null;
        DeviceName = null;
        supportFucntion = 0;
        ValutPath = null;
        dmota = null;
    }
}
