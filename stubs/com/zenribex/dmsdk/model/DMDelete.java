// Stand-in of the disk SDK for this build: delete a disk file or folder.
package com.zenribex.dmsdk.model;

public class DMDelete {
    public String path;
    public Request.OnProgressChangeListener listener;

    public DMDelete(String path, Request.OnProgressChangeListener listener) {
        this.path = path;
        this.listener = listener;
    }
}
