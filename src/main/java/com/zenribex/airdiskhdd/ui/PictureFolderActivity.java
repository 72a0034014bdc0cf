package com.zenribex.airdiskhdd.ui;

import android.app.Activity;

/**
 * Picks phone pictures to upload to the disk; started with extra CurPath.
 */
public class PictureFolderActivity extends Activity {
}
