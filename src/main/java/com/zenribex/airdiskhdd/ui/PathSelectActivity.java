/*
 * Hosts a MainFragment in path-select mode and copies FileOperationService.selectedList into
 * whichever folder that fragment has open when the copy button is pressed. The copy runs through
 * FileOperationProgress, and the screen closes only on success. Key presses go to the fragment
 * before the activity.
 */
package com.zenribex.airdiskhdd.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.zenribex.airdiskhdd.filemanager.FileOperationService;
import com.zenribex.airdiskhdd.tv.R;
import com.zenribex.airdiskhdd.view.FileOperationProgress;

/**
 * Picks a disk folder and copies FileOperationService.selectedList into it; started with extra
 * OP (0, copy). The folders are a MainFragment of FILE_TYPE_PATHSELECT.
 */
public class PathSelectActivity extends FragmentActivity {

    private MainFragment folders;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_path_select);
        ((TextView) findViewById(R.id.titlebar_title)).setText(R.string.files_copy_to);
        findViewById(R.id.layout_back).setOnClickListener(v -> finish());
        // On first creation the fragment is added with commitNow so folders is ready at once;
        // after recreation the manager has restored it, so it is looked up by container id instead
        // of a second one being added.
        if (savedInstanceState == null) {
            folders = MainFragment.newInstance(MainFragment.FILE_TYPE_PATHSELECT);
            getSupportFragmentManager().beginTransaction().add(R.id.fl_path_select, folders).commitNow();
        } else {
            folders = (MainFragment) getSupportFragmentManager().findFragmentById(R.id.fl_path_select);
        }
        findViewById(R.id.btn_copy_here).setOnClickListener(v -> copyHere());
    }

    /** Copies into the folder that is open; the storage list itself is no folder. */
    private void copyHere() {
        final String path = folders.getCurrentPath();
        // A current path of "/" is the storage list rather than a folder, so the copy is refused
        // with a prompt.
        if ("/".equals(path)) {
            Toast.makeText(this, R.string.files_choose_folder, Toast.LENGTH_SHORT).show();
            return;
        }
        new FileOperationProgress(this, R.string.files_copying, R.string.files_copied, (success, result) -> {
            // On failure the screen stays open so another folder can be chosen.
            if (success) finish();
        }).start(helper -> helper.copyTo(FileOperationService.selectedList, path));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The fragment sees each key first, for instance to go up a level; only if it returns
        // false does the activity's default handling apply.
        return folders.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
