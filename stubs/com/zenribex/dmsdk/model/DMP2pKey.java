// Stand-in of the disk SDK for this build: the remote (P2P) access setting; key is the disk uuid.
package com.zenribex.dmsdk.model;

public class DMP2pKey {
    public int errorCode;
    public boolean isEnable;
    public String key;
}
