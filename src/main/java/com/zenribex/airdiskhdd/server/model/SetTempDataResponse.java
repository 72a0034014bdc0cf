package com.zenribex.airdiskhdd.server.model;

/**
 * Cloud reply of "set temp data": {"errorCode":0,"data":{"code":"..."}}; the code fetches the
 * value back later.
 */
public class SetTempDataResponse {

    private int errorCode;
    private Data data;

    public int getErrorCode() {
        return errorCode;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String code;

        public String getCode() {
            return code;
        }
    }
}
