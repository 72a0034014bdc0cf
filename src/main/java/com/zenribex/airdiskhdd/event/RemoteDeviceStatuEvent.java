package com.zenribex.airdiskhdd.event;

/**
 * Sent on RxBus when the remote (P2P) connection changes.
 */
public class RemoteDeviceStatuEvent {

    public enum Statu {
        DISCONNECTED, CONNECTING
    }

    public Statu statu;

    public RemoteDeviceStatuEvent(Statu statu) {
        this.statu = statu;
    }
}
