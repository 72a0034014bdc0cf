/*
 * Pairs a browsed file location with an integer selection position; both fields are public and
 * start unset.
 */
package com.zenribex.airdiskhdd.model;

import com.zenribex.dmsdk.model.DMFile;

public class BrowserRecord {
	public DMFile mPath;
	
	public int mSelection;
}
