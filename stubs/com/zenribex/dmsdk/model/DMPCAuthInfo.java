// Stand-in of the disk SDK for this build: a started PC/TV login session (authUrl goes into the QR code).
package com.zenribex.dmsdk.model;

public class DMPCAuthInfo {
    public int errorCode;
    public String authUrl;
    /** Seconds the QR code stays valid. */
    public int expectTime;
}
