// Stand-in of the disk SDK for this build: the client a PC/TV login QR code was made for.
package com.zenribex.dmsdk.model;

public class DMPCLoginInfo {
    public enum PlayformType {
        CLIENT_PLATFORM_TV
    }

    public enum OsType {
        CLIENT_OS_WINDOWS,
        CLIENT_OS_ANDROID,
        CLIENT_OS_IOS,
        CLIENT_OS_MAC
    }

    /** Ordinals of PlayformType and OsType. */
    public int platform;
    public int os;

    /** The client's OS, or null when missing or unknown. */
    public static OsType getPlatForm(DMPCLoginInfo info) {
        if (info == null || info.os < 0 || info.os >= OsType.values().length) return null;
        return OsType.values()[info.os];
    }
}
