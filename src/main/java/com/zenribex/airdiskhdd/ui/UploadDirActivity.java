package com.zenribex.airdiskhdd.ui;

import android.app.Activity;

/**
 * Uploads a phone folder to the disk; started with extra CurPath.
 */
public class UploadDirActivity extends Activity {
}
