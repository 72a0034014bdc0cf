// Stand-in of the disk SDK for this build: progress listeners of the transfer requests.
package com.zenribex.dmsdk.model;

public class Request {
    /** Returning -1 aborts the request. */
    public interface OnProgressChangeListener {
        int onProgressChange(int index, long total, long done);
    }

    /** Returning -1 aborts the request. */
    public interface OnProgressChangeListener1 {
        int onProgressChange(int index, long total, long percent, int number, int total_number);
    }
}
