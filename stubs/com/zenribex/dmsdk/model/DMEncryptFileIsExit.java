// Stand-in of the disk SDK for this build: whether a file already is in the vault.
package com.zenribex.dmsdk.model;

public class DMEncryptFileIsExit {
    public int errorCode;
    public boolean isExit;
}
