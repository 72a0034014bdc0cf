// Stand-in of the disk SDK for this build: result of getToken.
package com.zenribex.dmsdk.model;

public class DMToken {
    public boolean ret;
}
