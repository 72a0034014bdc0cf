// Stand-in of the disk SDK for this build: the disk's wired network (state keys mac, gateway).
package com.zenribex.dmsdk.model;

public class DMWiredInfo {
    public int errorCode;
    public String ip;
    public String gateway;
    public String mac;
}
