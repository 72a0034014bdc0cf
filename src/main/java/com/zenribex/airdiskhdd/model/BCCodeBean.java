package com.zenribex.airdiskhdd.model;

/**
 * Cloud reply of the bc code lookup by uuid: {"error_code":0,"data":{"BC":{"bcCode":"..."}}}.
 */
public class BCCodeBean {

    public int error_code;
    public DataBean data;

    public static class DataBean {
        public BCBean BC;
    }

    public static class BCBean {
        public String bcCode;
    }

    /** The bc code, or null when the reply carries none. */
    public static String getBcCode(BCCodeBean bean) {
        if (bean == null || bean.error_code != 0 || bean.data == null || bean.data.BC == null) {
            return null;
        }
        return bean.data.BC.bcCode;
    }
}
