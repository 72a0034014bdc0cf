// Stand-in of the disk SDK for this build: copy a disk file or folder to another disk path.
package com.zenribex.dmsdk.model;

public class DMCopy {
    public String srcPath;
    public String dstPath;
    public Request.OnProgressChangeListener listener;

    public DMCopy(String srcPath, String dstPath, Request.OnProgressChangeListener listener) {
        this.srcPath = srcPath;
        this.dstPath = dstPath;
        this.listener = listener;
    }
}
