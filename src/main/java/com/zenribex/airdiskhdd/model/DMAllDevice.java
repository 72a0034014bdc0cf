package com.zenribex.airdiskhdd.model;

/**
 * A disk shown in the device lists, found on the LAN (type 0) or reached remotely (type 1).
 */
public class DMAllDevice {

    public enum OnLineStatu {
        ONLINE, OUTLINE, UNKNOWN
    }

    public String ip;
    public String mac;
    /** Device name. */
    public String ssid;
    /** 0 LAN, 1 remote. */
    public int type;
    /** 0 none, 1 connecting, 2 connected. */
    public int statu;
    /** uuid of the remote key. */
    public String license;
    public String model;
    public String bcCode;
    public OnLineStatu onLine = OnLineStatu.UNKNOWN;

    public DMAllDevice(String ip, String mac, String ssid, int type, int statu, String model) {
        this(ip, mac, ssid, type, statu, null, model, null);
    }

    public DMAllDevice(String ip, String mac, String ssid, int type, int statu, String license, String model, String bcCode) {
        this.ip = ip;
        this.mac = mac;
        this.ssid = ssid;
        this.type = type;
        this.statu = statu;
        this.license = license;
        this.model = model;
        this.bcCode = bcCode;
    }
}
