// Stand-in of the disk SDK for this build: take a vault file or folder out to a disk path.
package com.zenribex.dmsdk.model;

public class DMVaultDecrypt {
    public String vaultPath;
    public String dstPath;
    public Request.OnProgressChangeListener listener;

    public DMVaultDecrypt(String vaultPath, String dstPath, Request.OnProgressChangeListener listener) {
        this.vaultPath = vaultPath;
        this.dstPath = dstPath;
        this.listener = listener;
    }
}
