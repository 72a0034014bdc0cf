package com.zenribex.airdiskhdd.model;

/**
 * Cloud data of a disk looked up by bc code.
 */
public class QRScanDeviceInfo {

    public String mac;
    public String name;
    public String model;
    /** uuid of the remote key, empty when the disk is not authorised. */
    public String license;
    public boolean isOnLine;

    public String getMac() {
        return mac;
    }

    public String getName() {
        return name;
    }

    public String getModel() {
        return model;
    }
}
