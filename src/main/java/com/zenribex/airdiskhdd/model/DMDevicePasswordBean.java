package com.zenribex.airdiskhdd.model;

/**
 * The stored login password of a disk, one row of DMDevicePasswordDB.
 */
public class DMDevicePasswordBean {

    public String mac;
    public String password;

    public DMDevicePasswordBean(String mac, String password) {
        this.mac = mac;
        this.password = password;
    }
}
