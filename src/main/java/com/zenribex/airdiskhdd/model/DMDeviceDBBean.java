package com.zenribex.airdiskhdd.model;

/**
 * A remembered disk, one row of DMDeviceDB.
 */
public class DMDeviceDBBean {

    public String name;
    public String mac;
    /** uuid of the remote key. */
    public String license;
    public String model;
    public String bcCode;

    public DMDeviceDBBean(String name, String mac, String license, String model, String bcCode) {
        this.name = name;
        this.mac = mac;
        this.license = license;
        this.model = model;
        this.bcCode = bcCode;
    }
}
