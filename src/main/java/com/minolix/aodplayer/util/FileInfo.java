package com.minolix.aodplayer.util;

import java.nio.charset.Charset;

public class FileInfo {
    /** charset used to decode file names; set on first use by FileUtil.decode */
    public static Charset defaultCharset;
}
