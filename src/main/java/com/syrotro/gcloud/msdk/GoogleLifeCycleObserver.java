package com.syrotro.gcloud.msdk;

import android.util.SparseArray;

import com.syrotro.gcloud.msdk.core.interfaces.IActivityEventHandler;

/**
 * The Google plugins' handlers for the game activity's events, by key; MSDKPlatform calls them.
 */
public class GoogleLifeCycleObserver {
    public static SparseArray<IActivityEventHandler> mActivityMessageQueue = new SparseArray<>();
}
