package com.dravovik.crashsight.proguard;

/**
 * The user-error upload queue; errors beyond the maximum number waiting are dropped.
 */
public final class UploadErrorMgr {

    private static final UploadErrorMgr instance = new UploadErrorMgr();

    private volatile int maxWaitNum = 1000;

    public static UploadErrorMgr getInstance() {
        return instance;
    }

    public void setMaxWaitNum(int num) {
        maxWaitNum = num;
    }
}
