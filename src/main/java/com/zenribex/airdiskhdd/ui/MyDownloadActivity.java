package com.zenribex.airdiskhdd.ui;

import android.app.Activity;

/**
 * Lists the phone's "My Downloads" folder.
 */
public class MyDownloadActivity extends Activity {
}
