// Stand-in of the disk SDK for this build: a picture album (a folder with pictures).
package com.zenribex.dmsdk.model;

import java.util.List;

public class DMAlbumInfo {
    public List<DMFile> mShowFiles;
    public String mName;
    public int mCount;
    public boolean selected;
    public String mPath;
    public long mSize;
    public boolean mHidden;
}
