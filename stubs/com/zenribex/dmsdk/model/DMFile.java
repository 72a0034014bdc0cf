// Stand-in of the disk SDK for this build: a file row, on the disk (mLocation 1) or on the phone (0).
package com.zenribex.dmsdk.model;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DMFile {
    public String mPath;
    public String mName;
    /** 0 = phone, 1 = disk, 2 = plain URL. */
    public int mLocation;
    public boolean isDir;
    public DMFileCategoryType mType;
    public long mLastModify;
    public long mSize;
    public boolean mHidden;
    public boolean selected;

    public DMFile() {
    }

    public DMFileCategoryType getType() {
        return mType;
    }

    public String getName() {
        return mName;
    }

    public String getPath() {
        return mPath;
    }

    public boolean isDir() {
        return isDir;
    }

    /** The parent path with a trailing "/", e.g. "disk/a/b.txt" gives "disk/a/". */
    public String getParent() {
        String p = mPath;
        while (p.length() > 1 && p.endsWith("/")) p = p.substring(0, p.length() - 1);
        int i = p.lastIndexOf('/');
        return i < 0 ? "" : p.substring(0, i + 1);
    }

    public String getLastModified(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(mLastModify));
    }
}
