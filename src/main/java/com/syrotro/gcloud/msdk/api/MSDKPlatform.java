package com.syrotro.gcloud.msdk.api;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import com.syrotro.gcloud.msdk.FacebookLifeCycleObserver;
import com.syrotro.gcloud.msdk.GoogleLifeCycleObserver;
import com.syrotro.gcloud.msdk.LineLifeCycleObserver;
import com.syrotro.gcloud.msdk.SelfWebLifeCycleObserver;
import com.syrotro.gcloud.msdk.core.interfaces.IActivityEventHandler;
import com.syrotro.gcloud.msdk.tools.MSDKLog;

/**
 * The SDK's hold on the game: the game activity handed over by initialize, the activity now
 * resumed, and the one entry through which the game activity's results reach the plugins.
 */
public class MSDKPlatform {
    private static volatile Activity sActivity;
    private static volatile Activity sActivityCur;
    private static Application sCallbackApp;

    private static final Application.ActivityLifecycleCallbacks sLifecycle = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityResumed(Activity activity) {
            sActivityCur = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (sActivityCur == activity) sActivityCur = null;
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (sActivityCur == activity) sActivityCur = null;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    };

    /** Called by the game activity in onCreate. */
    public static synchronized void initialize(Activity activity) {
        MSDKLog.d("MSDKPlatform initialize : " + activity);
        sActivity = activity;
        sActivityCur = activity;
        Application app = activity.getApplication();
        if (app != null && app != sCallbackApp) {
            if (sCallbackApp != null) sCallbackApp.unregisterActivityLifecycleCallbacks(sLifecycle);
            app.registerActivityLifecycleCallbacks(sLifecycle);
            sCallbackApp = app;
        }
    }

    /** The game activity, or null before initialize. */
    public static Activity getActivity() {
        return sActivity;
    }

    /** The activity now resumed, or null when none of the app's activities is. */
    public static Activity getActivityCur() {
        return sActivityCur;
    }

    /** The game activity's onActivityResult, handed to every queued handler. */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        MSDKLog.d("MSDKPlatform onActivityResult requestCode : " + requestCode + ", resultCode : " + resultCode);
        dispatch(false, requestCode, resultCode, data);
    }

    /** The game activity's onDestroy, handed to every queued handler. */
    public static void onDestroy() {
        MSDKLog.d("MSDKPlatform onDestroy");
        dispatch(true, 0, 0, null);
    }

    @SuppressWarnings("unchecked")
    private static void dispatch(boolean destroy, int requestCode, int resultCode, Intent data) {
        SparseArray<IActivityEventHandler>[] queues = new SparseArray[]{
                GoogleLifeCycleObserver.mActivityMessageQueue, FacebookLifeCycleObserver.mActivityMessageQueue,
                LineLifeCycleObserver.mActivityMessageQueue, SelfWebLifeCycleObserver.mActivityMessageQueue};
        for (SparseArray<IActivityEventHandler> queue : queues) {
            // Handlers delete themselves while they run, so the loop goes over a copy.
            SparseArray<IActivityEventHandler> copy = queue.clone();
            for (int i = 0; i < copy.size(); i++) {
                if (destroy) {
                    copy.valueAt(i).onDestroy();
                } else {
                    copy.valueAt(i).onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }
}
