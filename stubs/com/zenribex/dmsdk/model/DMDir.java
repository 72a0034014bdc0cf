// Stand-in of the disk SDK for this build: a folder row.
package com.zenribex.dmsdk.model;

public class DMDir extends DMFile {
    public boolean mIsSDCardPath;

    public DMDir() {
        isDir = true;
        mType = DMFileCategoryType.E_XLDIR_CATEGORY;
    }
}
