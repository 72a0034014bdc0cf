// Stand-in of the disk SDK for this build: a firmware offer (flag 2 = optional, 4 = mandatory, 0 = none).
package com.zenribex.dmsdk.model;

public class DMOTA {
    public int flag;
    public String name;
    public String version;
    /** Bytes. */
    public long size;
    public String description;
    public String description_en;
}
