package com.zenribex.airdiskhdd.ui;

import android.support.v4.app.Fragment;

/**
 * The phone's file page. For now it holds only the file source types that the file list
 * (FileManagerDirView and its presenter) is told to show. They lie above the category ordinals
 * (DMFileCategoryType), which are file types too.
 */
public class MainFragment extends Fragment {
    public static final int FILE_TYPE_AIRDISK = 100;
    public static final int FILE_TYPE_DOWNLOAD = 101;
    public static final int FILE_TYPE_PATHSELECT = 102;
    public static final int FILE_TYPE_VAULT = 103;
}
