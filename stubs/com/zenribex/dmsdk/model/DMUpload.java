// Stand-in of the disk SDK for this build: copy a local file to a disk path.
package com.zenribex.dmsdk.model;

public class DMUpload {
    public String localPath;
    public String remotePath;
    public Request.OnProgressChangeListener listener;

    public DMUpload(String localPath, String remotePath, Request.OnProgressChangeListener listener) {
        this.localPath = localPath;
        this.remotePath = remotePath;
        this.listener = listener;
    }
}
