package com.zenribex.airdiskhdd.ui;

import android.os.Bundle;

import com.zenribex.airdiskhdd.tv.R;
import com.zenribex.dmsdk.model.DMFileCategoryType;

/**
 * Uploads phone music or videos to the disk; started with extras FileType (a FileType ordinal)
 * and CurPath. Lists every such file on the phone.
 */
public class UploadFileActivity extends UploadBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean music = getIntent().getIntExtra("FileType", 0) == FileType.AUDIO.ordinal();
        kind = music ? DMFileCategoryType.E_MUSIC_CATEGORY : DMFileCategoryType.E_VIDEO_CATEGORY;
        setTitle(music ? R.string.upload_music : R.string.upload_videos);
        load(() -> findLocal(kind));
    }
}
