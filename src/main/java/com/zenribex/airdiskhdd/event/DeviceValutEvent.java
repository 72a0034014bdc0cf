package com.zenribex.airdiskhdd.event;

/**
 * Result of a password login from GlobalPasswordDialog. type is the dialog flag (1 = device
 * login), ret 0 means success.
 */
public class DeviceValutEvent {

    public int type;
    public int ret;
    public String ip;
    public String mac;
    public String model;
    public String name;

    public DeviceValutEvent(int type, int ret, String ip, String mac, String model, String name) {
        this.type = type;
        this.ret = ret;
        this.ip = ip;
        this.mac = mac;
        this.model = model;
        this.name = name;
    }
}
