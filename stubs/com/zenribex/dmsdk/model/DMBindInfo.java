// Stand-in of the disk SDK for this build: the backup binding of the disk.
package com.zenribex.dmsdk.model;

public class DMBindInfo {
    public int mStatus;
    public String mId;
    public long mTotalSize;
}
