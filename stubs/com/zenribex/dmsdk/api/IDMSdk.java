// Stand-in of the disk SDK for this build: listener types of the SDK interface.
package com.zenribex.dmsdk.api;

public interface IDMSdk {
    /** Gets the auth code a phone sent for the shown login QR code. */
    interface PCLoginAuthCodeListener {
        void onAuthCode(String authCode);
    }

    /** Firmware download progress in bytes. */
    interface FwDownloadListener {
        void onProgressChange(long total, long already);
    }
}
