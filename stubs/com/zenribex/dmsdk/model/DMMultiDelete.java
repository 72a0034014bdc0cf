// Stand-in of the disk SDK for this build: delete several vault files.
package com.zenribex.dmsdk.model;

import java.util.List;

public class DMMultiDelete {
    public List<DMFile> files;
    public Request.OnProgressChangeListener1 listener;

    public DMMultiDelete(List<DMFile> files, Request.OnProgressChangeListener1 listener) {
        this.files = files;
        this.listener = listener;
    }
}
