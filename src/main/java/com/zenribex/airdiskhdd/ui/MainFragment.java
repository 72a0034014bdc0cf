package com.zenribex.airdiskhdd.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.tv.R;
import com.zenribex.dmsdk.model.DMFile;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * The phone's file page, shown once a disk is connected. The file source types are what the file
 * list (FileManagerDirView and its presenter) is told to show. They lie above the category
 * ordinals (DMFileCategoryType), which are file types too.
 */
public class MainFragment extends SupportFragment {
    public static final int FILE_TYPE_AIRDISK = 100;
    public static final int FILE_TYPE_DOWNLOAD = 101;
    public static final int FILE_TYPE_PATHSELECT = 102;
    public static final int FILE_TYPE_VAULT = 103;

    public interface OnEditModeChangeListener {
        void onEditModeChange(boolean edit);
    }

    /** A view of the page's files: 0 folders, 1 categories. */
    public interface FileView {
        void unselectAll();
    }

    private int fileType;
    private int curViewType;
    private TextView titleView;
    private OnEditModeChangeListener onEditModeChangeListener;

    public static MainFragment newInstance(int fileType) {
        MainFragment fragment = new MainFragment();
        Bundle args = new Bundle();
        args.putInt("fileType", fileType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_main;
    }

    @Override
    public Object newP() {
        return null;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        fileType = getArguments().getInt("fileType");
        titleView = (TextView) rootView.findViewById(R.id.tv_main_title);
        rootView.findViewById(R.id.iv_main_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).toggle();
            }
        });
        init();
    }

    /** Shows the connected disk. */
    public void init() {
        if (titleView != null) {
            titleView.setText(BaseValue.DeviceName);
        }
    }

    public void onSupportConfig() {
    }

    public void resetFiles() {
    }

    public void setViewType(int viewType) {
        curViewType = viewType;
    }

    public int getCurViewType() {
        return curViewType;
    }

    public String getCurrentPath() {
        return null;
    }

    public void setOnEditModeChangeListener(OnEditModeChangeListener listener) {
        onEditModeChangeListener = listener;
    }

    public boolean isEditMode() {
        return false;
    }

    public FileView getCurView() {
        return null;
    }

    public void setEditState(int state) {
    }

    public List<DMFile> getSelectedFiles() {
        return new ArrayList<>();
    }

    public boolean isDiskMountPc() {
        return false;
    }

    public boolean isFileInPictureType(DMFile file) {
        return false;
    }

    public void doFileOperation(int op) {
    }

    public void doFileOperation(int op, List<DMFile> files, String target) {
    }

    public void downloadFileToDO(Activity activity, DMFile file, int op) {
    }

    public void shareFile(DMFile file) {
    }

    public void renameFile(DMFile file) {
    }

    public void dismissPregressDialog() {
    }
}
