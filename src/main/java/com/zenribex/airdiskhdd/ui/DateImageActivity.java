package com.zenribex.airdiskhdd.ui;

import android.app.Activity;

/**
 * Shows the pictures of one album; started with extra PATH.
 */
public class DateImageActivity extends Activity {
}
