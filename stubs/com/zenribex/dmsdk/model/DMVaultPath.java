// Stand-in of the disk SDK for this build: where the vault lives on the disk.
package com.zenribex.dmsdk.model;

public class DMVaultPath {
    public int errorCode;
    public String path;
}
