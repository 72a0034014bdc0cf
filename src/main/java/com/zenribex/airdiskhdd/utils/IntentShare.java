package com.zenribex.airdiskhdd.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * Hands text or a file to the system share sheet.
 */
public class IntentShare {
    public static final int TYPE_TEXT = 2;
    public static final int TYPE_FILE = 5;

    /**
     * type TYPE_TEXT shares content as text; any other type shares the file at path content. The
     * context may be the Application, so the chooser is started as a new task.
     */
    public static void shareFile(String content, int type, Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (type == TYPE_TEXT) {
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, content);
        } else {
            File file = new File(content);
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileHelper.getFileSuffix(file.getName()));
            intent.setType(mime == null ? "*/*" : mime);
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName() + ".share", file));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        Intent chooser = Intent.createChooser(intent, null);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
