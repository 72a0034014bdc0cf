// Stand-in of the disk SDK for this build: whether the vault is switched on.
package com.zenribex.dmsdk.model;

public class DMIsOpeningVault {
    public int errorCode;
    public boolean isOpen;
}
