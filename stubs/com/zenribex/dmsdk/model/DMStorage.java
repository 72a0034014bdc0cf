// Stand-in of the disk SDK for this build: one storage of the disk (the stand-in has one: its folder).
package com.zenribex.dmsdk.model;

public class DMStorage extends DMDir {
    /** Sizes in KiB. */
    public long total;
    public long free;
    /** 1 = writable, 0 = read-only. */
    public int rw;
    public String fsType;

    public DMStorage() {
        mIsSDCardPath = true;
    }
}
