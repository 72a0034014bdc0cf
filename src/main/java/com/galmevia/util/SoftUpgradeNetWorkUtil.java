/*
 * Tests whether any host in a list can be reached, returning true on the first one that answers
 * within three seconds. Each try resolves the name and pings it, and any exception counts as
 * unreachable.
 */
package com.galmevia.util;

import java.net.InetAddress;
import java.util.List;

public class SoftUpgradeNetWorkUtil {
    private static final int TIMEOUT_MS = 3000;

    /**
     * true as soon as one of the hosts answers
     */
    public boolean manyPing(List<String> hosts) {
        // Hosts are tried one at a time, so n silent hosts can block for about n timeouts plus
        // lookups; call it off the main thread.
        for (String host : hosts) {
            if (ping(host)) {
                return true;
            }
        }
        return false;
    }

    private boolean ping(String host) {
        try {
            return InetAddress.getByName(host.trim()).isReachable(TIMEOUT_MS);
        } catch (Exception e) {
            return false;
        }
    }
}
