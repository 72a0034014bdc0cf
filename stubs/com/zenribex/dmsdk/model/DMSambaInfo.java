// Stand-in of the disk SDK for this build: the samba share setting (status 1 = on).
package com.zenribex.dmsdk.model;

public class DMSambaInfo {
    public int errorCode;
    public int status;
    public String user;
}
