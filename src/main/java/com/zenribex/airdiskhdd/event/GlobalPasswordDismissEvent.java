package com.zenribex.airdiskhdd.event;

/**
 * Sent on RxBus to close the global password dialog.
 */
public class GlobalPasswordDismissEvent {
}
