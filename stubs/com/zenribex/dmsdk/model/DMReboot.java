// Stand-in of the disk SDK for this build: result of a reboot request.
package com.zenribex.dmsdk.model;

public class DMReboot {
    public int errorCode;
    /** Seconds the reboot takes. */
    public int rebootTime;
}
