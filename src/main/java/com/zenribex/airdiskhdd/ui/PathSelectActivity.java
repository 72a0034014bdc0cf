package com.zenribex.airdiskhdd.ui;

import android.app.Activity;

/**
 * Picks a disk folder to copy FileOperationService.selectedList to; started with extra OP.
 */
public class PathSelectActivity extends Activity {
}
