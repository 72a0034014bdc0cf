package com.zenribex.airdiskhdd.event;

/**
 * Sent on RxBus when the disk password was changed.
 */
public class PasswordChangeEvent {
}
