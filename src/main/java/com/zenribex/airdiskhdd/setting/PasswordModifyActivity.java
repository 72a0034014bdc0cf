package com.zenribex.airdiskhdd.setting;

import android.app.Activity;

/**
 * Sets or changes the disk's password.
 */
public class PasswordModifyActivity extends Activity {
}
