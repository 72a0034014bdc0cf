package com.zenribex.airdiskhdd.event;

/**
 * Sent on RxBus with the disk's support-function bits (-1 when no disk).
 */
public class SupportFunctionEvent {

    public int mType;

    public SupportFunctionEvent(int type) {
        this.mType = type;
    }
}
