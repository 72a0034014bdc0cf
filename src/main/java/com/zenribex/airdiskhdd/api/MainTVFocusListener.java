package com.zenribex.airdiskhdd.api;

/**
 * A TV page that can tell whether focus is inside it.
 */
public interface MainTVFocusListener {

    boolean hasFocus();
}
