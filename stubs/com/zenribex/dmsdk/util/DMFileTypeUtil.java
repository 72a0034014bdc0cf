// Stand-in of the disk SDK for this build: file category by name (extension) or by ordinal.
package com.zenribex.dmsdk.util;

import com.zenribex.dmsdk.model.DMFileCategoryType;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class DMFileTypeUtil {
    private static final List<String> VIDEO = Arrays.asList("mp4", "mkv", "avi", "mov", "3gp", "m4v", "webm", "ts");
    private static final List<String> UNSUPPORT_VIDEO = Arrays.asList("rmvb", "rm", "wmv", "flv", "mpg", "mpeg", "vob");
    private static final List<String> PICTURE = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
    private static final List<String> MUSIC = Arrays.asList("mp3", "wav", "flac", "aac", "m4a", "ogg", "wma", "ape", "amr");
    private static final List<String> BOOK = Arrays.asList("txt", "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "epub");
    private static final List<String> SOFTWARE = Arrays.asList("apk");

    public static DMFileCategoryType getFileCategoryTypeByName(String name) {
        int dot = name == null ? -1 : name.lastIndexOf('.');
        String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
        if (VIDEO.contains(ext)) return DMFileCategoryType.E_VIDEO_CATEGORY;
        if (UNSUPPORT_VIDEO.contains(ext)) return DMFileCategoryType.E_UNSUPPORT_VIDEO_CATEGORY;
        if (PICTURE.contains(ext)) return DMFileCategoryType.E_PICTURE_CATEGORY;
        if (MUSIC.contains(ext)) return DMFileCategoryType.E_MUSIC_CATEGORY;
        if (BOOK.contains(ext)) return DMFileCategoryType.E_BOOK_CATEGORY;
        if (SOFTWARE.contains(ext)) return DMFileCategoryType.E_SOFTWARE_CATEGORY;
        return DMFileCategoryType.E_OTHER_CATEGORY;
    }

    /** null when the ordinal names no category. */
    public static DMFileCategoryType getFileCategoryTypeByOrdinal(int ordinal) {
        DMFileCategoryType[] all = DMFileCategoryType.values();
        return ordinal >= 0 && ordinal < all.length ? all[ordinal] : null;
    }
}
