/*
 * Carries the mac, name, model and bc code of one disk, set once by the constructor.
 */
package com.zenribex.airdiskhdd.model;

/**
 * The disk named in a QR login.
 */
public class PCLoginAuthSentDataBean {

    public String mac;
    public String name;
    public String model;
    public String bc;

    public PCLoginAuthSentDataBean(String mac, String name, String model, String bc) {
        this.mac = mac;
        this.name = name;
        this.model = model;
        this.bc = bc;
    }
}
