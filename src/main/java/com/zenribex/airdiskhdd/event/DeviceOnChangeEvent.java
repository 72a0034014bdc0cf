package com.zenribex.airdiskhdd.event;

import com.zenribex.airdiskhdd.model.DMAllDevice;

/**
 * Sent on RxBus when a LAN disk appears (isAdd) or goes away.
 */
public class DeviceOnChangeEvent {

    public boolean isAdd;
    public DMAllDevice device;

    public DeviceOnChangeEvent(boolean isAdd, DMAllDevice device) {
        this.isAdd = isAdd;
        this.device = device;
    }
}
