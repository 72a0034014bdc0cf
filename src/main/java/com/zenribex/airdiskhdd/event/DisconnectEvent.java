package com.zenribex.airdiskhdd.event;

/**
 * Sent on RxBus when the connection to the disk is closed.
 */
public class DisconnectEvent {
}
