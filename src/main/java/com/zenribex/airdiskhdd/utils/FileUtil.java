package com.zenribex.airdiskhdd.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.zenribex.airdiskhdd.filemanager.FileOperationHelper;
import com.zenribex.airdiskhdd.tv.R;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.model.DMFile;
import com.zenribex.dmsdk.model.DMFileCategoryType;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class FileUtil {

    /**
     * The suffix after the last dot, or null when the name has none (or ends in a dot).
     */
    public static String getFileSuffix(String name) {
        if (name == null) return null;
        int dot = name.lastIndexOf('.');
        if (dot < 0 || dot == name.length() - 1) return null;
        return name.substring(dot + 1);
    }

    public static String encodeUri(String uri) {
        return FileInfoUtils.encodeUri(uri);
    }

    /**
     * Folders first, then by name ignoring case.
     */
    public static void sortFileListByName(List<DMFile> list) {
        Collections.sort(list, new Comparator<DMFile>() {
            @Override
            public int compare(DMFile a, DMFile b) {
                if (a.isDir() != b.isDir()) {
                    return a.isDir() ? -1 : 1;
                }
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
    }

    /**
     * The icon for a file row by its category.
     */
    public static int getFileLogo(DMFile file) {
        if (file.isDir()) return R.drawable.fu_logo_folder;
        DMFileCategoryType type = file.getType();
        if (type == DMFileCategoryType.E_PICTURE_CATEGORY) return R.drawable.fu_logo_picture;
        if (type == DMFileCategoryType.E_VIDEO_CATEGORY || type == DMFileCategoryType.E_UNSUPPORT_VIDEO_CATEGORY)
            return R.drawable.fu_logo_video;
        if (type == DMFileCategoryType.E_MUSIC_CATEGORY) return R.drawable.fu_logo_music;
        if (type == DMFileCategoryType.E_BOOK_CATEGORY) return R.drawable.fu_logo_book;
        if (type == DMFileCategoryType.E_SOFTWARE_CATEGORY) return R.drawable.fu_logo_apk;
        return R.drawable.fu_logo_other;
    }

    /**
     * Opens the file in another app with ACTION_VIEW and the MIME type of its suffix (any type
     * when unknown). A file on the disk is handed over as its HTTP address with the session token;
     * a local one as a content URI of the app's FileProvider. Shows a toast when no app can take it.
     */
    public static void thirdPartOpen(DMFile file, Context context) {
        Uri uri;
        if (file.mLocation == 1) {
            uri = Uri.parse(encodeUri(FileOperationHelper.getInstance().getFullPath(file) + "?token=" + DMSdk.getInstance().token));
        } else {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".share", new File(file.mPath));
        }
        String suffix = getFileSuffix(file.getName());
        String mime = suffix == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix.toLowerCase(Locale.US));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mime == null ? "*/*" : mime);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (context.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
            Toast.makeText(context, R.string.files_no_app_to_open, Toast.LENGTH_SHORT).show();
        } else {
            context.startActivity(intent);
        }
    }
}
