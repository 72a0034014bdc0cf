// Stand-in for com.bumptech.glide.util.FileTypeUtil of a modified Glide build (stock Glide has no
// such class): tells the media type of a URL from its file extension.
package com.bumptech.glide.util;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class FileTypeUtil {
    private static final List<String> IMAGE = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
    private static final List<String> VIDEO = Arrays.asList("mp4", "mkv", "avi", "mov", "wmv", "flv", "3gp",
            "rm", "rmvb", "mpg", "mpeg", "ts", "m4v", "webm", "vob");
    private static final List<String> AUDIO = Arrays.asList("mp3", "wav", "flac", "aac", "m4a", "ogg", "wma",
            "ape", "amr");

    public static boolean isImageUrl(String url) {
        return IMAGE.contains(getExtension(url));
    }

    public static boolean isVideoUrl(String url) {
        return VIDEO.contains(getExtension(url));
    }

    public static boolean isAudioUrl(String url) {
        return AUDIO.contains(getExtension(url));
    }

    /** The lower-case extension of the URL's path (query and fragment left out), or "". */
    private static String getExtension(String url) {
        int end = url.length();
        int query = url.indexOf('?');
        if (query >= 0) {
            end = query;
        }
        int fragment = url.indexOf('#');
        if (fragment >= 0 && fragment < end) {
            end = fragment;
        }
        String path = url.substring(0, end);
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return "";
        }
        return path.substring(dot + 1).toLowerCase(Locale.US);
    }
}
