// Stand-in of the disk SDK for this build: the bits of getSupportFunction().
package com.zenribex.dmsdk.model;

public class DMSupportFunction {
    public static final int CLASSIFY = 1;
    public static final int FILE_HIDE = 2;
    public static final int VAULT = 4;
    public static final int SET_PASSWORD = 8;
    public static final int RESTART = 16;
    public static final int DELETE_ASYNC = 32;
    public static final int BACKUP = 64;

    public static boolean isSupportClassify(int f) {
        return (f & CLASSIFY) != 0;
    }

    public static boolean isSupportFileHide(int f) {
        return (f & FILE_HIDE) != 0;
    }

    public static boolean isSupportVault(int f) {
        return (f & VAULT) != 0;
    }

    public static boolean isSupportSetPassword(int f) {
        return (f & SET_PASSWORD) != 0;
    }

    public static boolean isSupportRestart(int f) {
        return (f & RESTART) != 0;
    }

    public static boolean isSupportDeleteAsync(int f) {
        return (f & DELETE_ASYNC) != 0;
    }

    public static boolean isSupportBackup(int f) {
        return (f & BACKUP) != 0;
    }
}
