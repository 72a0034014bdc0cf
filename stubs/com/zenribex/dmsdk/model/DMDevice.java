// Stand-in of the disk SDK for this build: a disk found on the network.
package com.zenribex.dmsdk.model;

public class DMDevice {
    private String ip;
    private String mac;
    private String name;
    private String model;

    public DMDevice(String ip, String mac, String name, String model) {
        this.ip = ip;
        this.mac = mac;
        this.name = name;
        this.model = model;
    }

    public String getIp() {
        return ip;
    }

    public String getMac() {
        return mac;
    }

    public String getName() {
        return name;
    }

    public String getModel() {
        return model;
    }
}
