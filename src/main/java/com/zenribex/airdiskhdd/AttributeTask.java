/*
 * Builds a details text on a worker thread and shows it in an AlertDialog on the main thread.
 * doInBackground takes one of three paths. With more than one file it sums sizes, asking
 * FileOperationHelper for folder sizes. With one plain file it uses that file's own size. With one
 * folder it walks the folder's entries. The type from the constructor changes the folder walk, the
 * wording and whether the date line appears.
 */
package com.zenribex.airdiskhdd;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.zenribex.airdiskhdd.filemanager.FileOperationHelper;
import com.zenribex.airdiskhdd.tv.R;
import com.zenribex.airdiskhdd.utils.FileInfoUtils;
import com.zenribex.dmsdk.model.DMFile;
import com.zenribex.dmsdk.model.DMFileCategoryType;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Works out and shows the details of the given disk files: of one file its name, place, size and
 * date; of one folder also its size and what it holds (ViewTypeFolder: a picture album, counting
 * its pictures); of several their number and total size.
 */
public class AttributeTask extends AsyncTask<Void, Void, String> {

    public enum AttributeType {
        ViewTypeFolder
    }

    public static Executor threadPoolExecutor = AsyncTask.THREAD_POOL_EXECUTOR;

    private final Context context;
    private final AttributeType type;
    private final List<DMFile> files;

    public AttributeTask(Context context, AttributeType type, DMFile file) {
        this.context = context;
        this.type = type;
        // A single file is wrapped in a list so every path reads files the same way; only the list
        // constructor can pass more than one.
        this.files = Collections.singletonList(file);
    }

    public AttributeTask(Context context, DMFile file) {
        this(context, null, file);
    }

    public AttributeTask(Context context, List<DMFile> files) {
        this.context = context;
        this.type = null;
        this.files = files;
    }

    @Override
    protected String doInBackground(Void... params) {
        FileOperationHelper helper = FileOperationHelper.getInstance();
        long size = 0;
        // Example: a 2 MB file and a folder the helper sizes at 3 MB give a count of 2 and a total
        // of 5 MB; several files show no name, place or date.
        if (files.size() > 1) {
            for (DMFile f : files) {
                size += f.isDir() ? helper.getUdiskFolderSize(f) : f.mSize;
            }
            return context.getString(R.string.files_detail_selected, files.size()) + "\n"
                    + context.getString(R.string.files_detail_size, FileInfoUtils.getLegibilityFileSize(size));
        }
        DMFile file = files.get(0);
        StringBuilder text = new StringBuilder(context.getString(R.string.files_detail_name, file.getName()))
                .append('\n').append(context.getString(R.string.files_detail_location, file.getParent()));
        if (!file.isDir()) {
            size = file.mSize;
        } else {
            // A null listing counts as empty, so the count shows 0 and the size stays 0.
            List<DMFile> content = helper.getUdiskFolderAllFiles(file);
            int count = 0;
            if (content != null) {
                for (DMFile f : content) {
                    // Without ViewTypeFolder every entry counts, with subfolders at their full
                    // helper size; with it only picture entries count, at their own size. Example:
                    // 3 pictures of 1 MB and one 10 MB video show 3 and 3 MB as an album, or 4 and
                    // 13 MB otherwise.
                    if (type != AttributeType.ViewTypeFolder) {
                        count++;
                        size += f.isDir() ? helper.getUdiskFolderSize(f) : f.mSize;
                    } else if (f.getType() == DMFileCategoryType.E_PICTURE_CATEGORY) {
                        count++;
                        size += f.mSize;
                    }
                }
            }
            text.append('\n').append(context.getString(type == AttributeType.ViewTypeFolder
                    ? R.string.files_detail_pictures : R.string.files_detail_contains, count));
        }
        text.append('\n').append(context.getString(R.string.files_detail_size, FileInfoUtils.getLegibilityFileSize(size)));
        // Albums show no date; other items show one only when mLastModify is positive, so a date
        // of 0 is left out.
        if (type != AttributeType.ViewTypeFolder && file.mLastModify > 0) {
            text.append('\n').append(context.getString(R.string.files_detail_modified, file.getLastModified("yyyy-MM-dd HH:mm")));
        }
        return text.toString();
    }

    @Override
    protected void onPostExecute(String details) {
        // Runs on the main thread; the OK button has no listener, so it only closes the dialog.
        new AlertDialog.Builder(context)
                .setTitle(R.string.DM_Task_Details)
                .setMessage(details)
                .setPositiveButton(R.string.DM_Control_Definite, null)
                .show();
    }
}
