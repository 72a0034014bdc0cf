package com.zenribex.airdiskhdd.event;

/**
 * Sent on RxBus when the outside network comes or goes.
 */
public class NetWorkStatuEvent {

    public enum Statu {
        CONNECTED, DISCONNECTED
    }

    public Statu statu;
    public String ssid;

    public NetWorkStatuEvent(Statu statu) {
        this.statu = statu;
    }

    public NetWorkStatuEvent(Statu statu, String ssid) {
        this.statu = statu;
        this.ssid = ssid;
    }
}
