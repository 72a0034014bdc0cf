/*
 * Packs a file or a whole folder tree into one zip archive. zip opens the output and closes it
 * even when a step throws, while add recurses through folders and streams each file's bytes into
 * its own entry.
 */
package com.zenribex.airdiskhdd.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil {
    /**
     * Writes src into the zip file dest. A folder is stored with its whole tree under its own
     * name; a single file is stored at the top.
     */
    public static void zip(File src, File dest) throws IOException {
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(dest));
        try {
            // The source's own name is the first path element of every entry: zipping folder docs
            // that holds a.txt gives the entries docs/ and docs/a.txt.
            add(out, src, src.getName());
        } finally {
            out.close();
        }
    }

    private static void add(ZipOutputStream out, File file, String entryName) throws IOException {
        if (file.isDirectory()) {
            // A folder gets its own entry ending in "/", so empty folders are kept.
            out.putNextEntry(new ZipEntry(entryName + "/"));
            out.closeEntry();
            File[] children = file.listFiles();
            // listFiles gives null for a folder that can't be listed; that folder stays as an
            // empty entry.
            if (children != null) {
                for (File child : children) {
                    add(out, child, entryName + "/" + child.getName());
                }
            }
        } else {
            out.putNextEntry(new ZipEntry(entryName));
            InputStream in = new FileInputStream(file);
            try {
                byte[] buf = new byte[8192];
                int n;
                // read returns -1 at the end of the file, which ends the loop.
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            } finally {
                in.close();
            }
            out.closeEntry();
        }
    }
}
