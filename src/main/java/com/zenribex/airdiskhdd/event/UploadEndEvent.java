package com.zenribex.airdiskhdd.event;

import com.zenribex.dmsdk.model.DMFile;

import java.util.List;

/**
 * Sent on RxBus when an upload ends, with the files that arrived as disk rows. type: the
 * DMFileCategoryType ordinal of what the screen uploads (0 video, 1 pictures, 2 music, 7 folders);
 * the file page adds video, music and book uploads (0, 2, 3) to those category lists and loads the
 * folder in view again when they went into it.
 */
public class UploadEndEvent {

    public int type;
    public List<DMFile> upLoadList;

    public UploadEndEvent(int type, List<DMFile> upLoadList) {
        this.type = type;
        this.upLoadList = upLoadList;
    }
}
