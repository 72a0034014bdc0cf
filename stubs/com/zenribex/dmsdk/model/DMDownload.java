// Stand-in of the disk SDK for this build: copy a disk file into a local folder.
package com.zenribex.dmsdk.model;

public class DMDownload {
    public String remotePath;
    public String localFolder;
    public Request.OnProgressChangeListener listener;

    public DMDownload(String remotePath, String localFolder, Request.OnProgressChangeListener listener) {
        this.remotePath = remotePath;
        this.localFolder = localFolder;
        this.listener = listener;
    }
}
