package com.zenribex.airdiskhdd.event;

/**
 * Sent on RxBus to ask for a refresh of the storage info.
 */
public class StorageEvent {
}
