// Stand-in of the disk SDK for this build: file categories.
package com.zenribex.dmsdk.model;

public enum DMFileCategoryType {
    E_VIDEO_CATEGORY,
    E_PICTURE_CATEGORY,
    E_MUSIC_CATEGORY,
    E_BOOK_CATEGORY,
    E_SOFTWARE_CATEGORY,
    E_UNSUPPORT_VIDEO_CATEGORY,
    /** Any other file. */
    E_OTHER_CATEGORY,
    E_XLDIR_CATEGORY,
    /** The "up one level" row of a list. */
    E_XLFILE_UPPER
}
