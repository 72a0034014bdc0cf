package com.zenribex.airdiskhdd.utils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class FileHelper {
    /**
     * Suffixes the built-in text reader opens.
     */
    public static List<String> allowTypeList = Arrays.asList("txt");

    /**
     * The lower-case suffix after the last dot, or "" when there is none: "Book.TXT" gives "txt".
     */
    public static String getFileSuffix(String name) {
        if (name == null) return "";
        int dot = name.lastIndexOf('.');
        if (dot < 0 || dot == name.length() - 1) return "";
        return name.substring(dot + 1).toLowerCase(Locale.US);
    }
}
