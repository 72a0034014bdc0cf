// Stand-in of the disk SDK for this build: put a disk file or folder into the vault.
package com.zenribex.dmsdk.model;

public class DMVaultEncrypt {
    public String srcPath;
    public Request.OnProgressChangeListener listener;

    public DMVaultEncrypt(String srcPath, Request.OnProgressChangeListener listener) {
        this.srcPath = srcPath;
        this.listener = listener;
    }
}
