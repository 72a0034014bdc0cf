// Stand-in of the disk SDK for this build: one page of a listing.
package com.zenribex.dmsdk.model;

import java.util.List;

public class DMFilePage {
    public int errorCode;
    private List<DMFile> files;
    private int totalPage;

    public DMFilePage(int errorCode, List<DMFile> files, int totalPage) {
        this.errorCode = errorCode;
        this.files = files;
        this.totalPage = totalPage;
    }

    public List<DMFile> getFiles() {
        return files;
    }

    public int getTotalPage() {
        return totalPage;
    }
}
