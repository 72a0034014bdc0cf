package com.zenribex.airdiskhdd.event;

import com.zenribex.dmsdk.model.DMFile;

import java.util.List;

/**
 * Sent on RxBus when an upload ends. type: 0 video, 2 music, 3 books.
 */
public class UploadEndEvent {

    public int type;
    public List<DMFile> upLoadList;

    public UploadEndEvent(int type, List<DMFile> upLoadList) {
        this.type = type;
        this.upLoadList = upLoadList;
    }
}
