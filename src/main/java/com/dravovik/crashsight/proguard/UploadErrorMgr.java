package com.dravovik.crashsight.proguard;

/**
 * The user-error upload queue: how many errors may wait for upload.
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
