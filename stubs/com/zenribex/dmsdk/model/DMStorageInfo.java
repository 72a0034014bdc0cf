// Stand-in of the disk SDK for this build: the disk's storages and status.
package com.zenribex.dmsdk.model;

import java.util.List;

public class DMStorageInfo {
    public int errorCode;
    /** 4 = disk ready; otherwise 0 not initialised, 1 initialising, 2 mounting, 3 init failed, 5 mount failed. */
    public int diskStatus;
    private int mountStatus;
    private List<DMStorage> storages;

    public DMStorageInfo(int errorCode, int diskStatus, int mountStatus, List<DMStorage> storages) {
        this.errorCode = errorCode;
        this.diskStatus = diskStatus;
        this.mountStatus = mountStatus;
        this.storages = storages;
    }

    /** 1 = mounted on the disk, 0 = handed to a PC over USB. */
    public int getMountStatus() {
        return mountStatus;
    }

    public List<DMStorage> getStorages() {
        return storages;
    }
}
