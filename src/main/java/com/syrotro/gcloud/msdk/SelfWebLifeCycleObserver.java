package com.syrotro.gcloud.msdk;

import android.util.SparseArray;

import com.syrotro.gcloud.msdk.core.interfaces.IActivityEventHandler;

/**
 * The SelfWeb plugins' handlers for the game activity's events, by key; MSDKPlatform calls them.
 */
public class SelfWebLifeCycleObserver {
    public static SparseArray<IActivityEventHandler> mActivityMessageQueue = new SparseArray<>();
}
