package com.zenribex.airdiskhdd.present;

import com.zenribex.airdiskhdd.ui.DiskInitActivity;

import me.yokeyword.fragmentation.mvp.SPresent;

/**
 * Presenter of DiskInitActivity: initialises and mounts the disk's storage.
 */
public class DiskInitActivityP extends SPresent<DiskInitActivity> {

    public void init() {
    }

    public void startDiskInit() {
    }

    public void getDiskInitStatu() {
    }
}
