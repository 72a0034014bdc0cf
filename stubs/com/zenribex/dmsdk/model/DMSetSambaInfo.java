// Stand-in of the disk SDK for this build: a samba setting request (enable 0/1).
package com.zenribex.dmsdk.model;

public class DMSetSambaInfo {
    public int enable;
}
