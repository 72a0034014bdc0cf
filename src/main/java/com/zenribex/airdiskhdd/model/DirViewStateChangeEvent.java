package com.zenribex.airdiskhdd.model;

/**
 * Sent on RxBus when the file list moves to another folder.
 */
public class DirViewStateChangeEvent {

    public String currentPath;

    public DirViewStateChangeEvent(String currentPath) {
        this.currentPath = currentPath;
    }
}
