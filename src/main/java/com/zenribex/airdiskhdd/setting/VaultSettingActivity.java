package com.zenribex.airdiskhdd.setting;

import android.app.Activity;

/**
 * Turns the disk's vault on or off.
 */
public class VaultSettingActivity extends Activity {
}
