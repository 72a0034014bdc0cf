package com.zenribex.airdiskhdd.ui;

import android.app.Activity;

/**
 * Base of the upload screens; FileType is the kind of phone file they list.
 */
public class UploadBaseActivity extends Activity {

    public enum FileType {
        AUDIO, VIODE
    }
}
