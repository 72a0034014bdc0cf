package com.zenribex.airdiskhdd.utils;

import android.net.Uri;

public class FileInfoUtils {
    /**
     * Size with two decimals, 1024-based: 1572864 gives "1.50 MB".
     */
    public static String getLegibilityFileSize(long bytes) {
        return ConvertUtil.convertFileSize(bytes, 2);
    }

    /**
     * Percent-encodes what a URL cannot carry (spaces, non-ASCII, '%', '#') and keeps the URL's
     * own separators, so "http://h:80/a b.jpg?token=x" becomes "http://h:80/a%20b.jpg?token=x".
     */
    public static String encodeUri(String uri) {
        if (uri == null) return null;
        return Uri.encode(uri, ":/?=&@;+,$!'()*~[]");
    }

    /**
     * The last path segment without the query: "http://h/a/b%20c.jpg?token=x" gives "b%20c.jpg".
     */
    public static String getRealFileName(String url) {
        if (url == null) return "";
        String path = url;
        int q = path.indexOf('?');
        if (q >= 0) path = path.substring(0, q);
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * Undoes encodeUri; '+' stays a plus.
     */
    public static String decode(String text) {
        return Uri.decode(text);
    }
}
