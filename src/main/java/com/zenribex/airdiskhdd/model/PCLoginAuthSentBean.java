package com.zenribex.airdiskhdd.model;

/**
 * What the phone sends to a TV/PC through the QR login (Base64 of its JSON).
 */
public class PCLoginAuthSentBean {

    public PCLoginAuthSentDataBean deviceInfo;

    public PCLoginAuthSentBean(PCLoginAuthSentDataBean deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
}
