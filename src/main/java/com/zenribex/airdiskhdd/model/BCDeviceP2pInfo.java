package com.zenribex.airdiskhdd.model;

/**
 * Cloud reply of the uuid lookup by bc code: {"error_code":0,"data":{"uuid":"..."}}.
 */
public class BCDeviceP2pInfo {

    public int error_code;
    public DataBean data;

    public static class DataBean {
        public String uuid;
    }

    /** The uuid, or null when the reply carries none. */
    public static String getUuid(BCDeviceP2pInfo info) {
        if (info == null || info.error_code != 0 || info.data == null) {
            return null;
        }
        return info.data.uuid;
    }
}
