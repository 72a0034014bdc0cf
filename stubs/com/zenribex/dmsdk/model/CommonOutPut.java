// Stand-in of the disk SDK for this build: what a session drop reports.
package com.zenribex.dmsdk.model;

public class CommonOutPut {
    public int opCode;
    public int errorCode;
}
