package com.zenribex.airdiskhdd.ui;

/**
 * Uploads phone music or videos to the disk; started with extras FileType (a FileType ordinal)
 * and CurPath.
 */
public class UploadFileActivity extends UploadBaseActivity {
}
