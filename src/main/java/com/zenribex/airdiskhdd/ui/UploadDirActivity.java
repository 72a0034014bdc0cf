package com.zenribex.airdiskhdd.ui;

import android.os.Bundle;

import com.zenribex.airdiskhdd.filemanager.FileOperationHelper;
import com.zenribex.airdiskhdd.tv.R;
import com.zenribex.airdiskhdd.utils.FileUtil;
import com.zenribex.dmsdk.model.DMFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Uploads phone folders (and files) to the disk; started with extra CurPath. Browses the phone's
 * shared storage: a click opens a folder, the tick box picks it, Back goes up.
 */
public class UploadDirActivity extends UploadBaseActivity {

    private String folder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.upload_folder);
        open(FileOperationHelper.getLocalRootPath());
    }

    private void open(final String path) {
        folder = path;
        load(() -> {
            List<DMFile> files = FileOperationHelper.getInstance().listLocalFolderAllFiles(path, false);
            if (files == null) files = new ArrayList<>();
            FileUtil.sortFileListByName(files);
            return files;
        });
    }

    @Override
    protected void onRowClick(DMFile row) {
        if (row.isDir()) {
            open(row.mPath);
        } else {
            super.onRowClick(row);
        }
    }

    @Override
    public void onBackPressed() {
        File here = new File(folder);
        if (here.equals(new File(FileOperationHelper.getLocalRootPath()))) {
            super.onBackPressed();
        } else {
            open(here.getParent());
        }
    }
}
