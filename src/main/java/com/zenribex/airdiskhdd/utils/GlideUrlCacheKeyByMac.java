package com.zenribex.airdiskhdd.utils;

import com.bumptech.glide.load.model.GlideUrl;
import com.zenribex.airdiskhdd.BaseValue;

/**
 * A GlideUrl whose cache key is the disk's MAC plus the URL without its query. The session token
 * in the query changes on every login and the host differs between LAN and P2P, so the key keeps
 * only what names the file on that disk: "http://h:80/sda1/a.jpg?token=x" on disk m gives
 * "m/sda1/a.jpg".
 */
public class GlideUrlCacheKeyByMac extends GlideUrl {
    private final String url;

    public GlideUrlCacheKeyByMac(String url) {
        super(url);
        this.url = url;
    }

    @Override
    public String getCacheKey() {
        String path = url;
        int q = path.indexOf('?');
        if (q >= 0) path = path.substring(0, q);
        int scheme = path.indexOf("://");
        if (scheme >= 0) {
            int slash = path.indexOf('/', scheme + 3);
            path = slash >= 0 ? path.substring(slash) : "/";
        }
        return BaseValue.mac + path;
    }
}
