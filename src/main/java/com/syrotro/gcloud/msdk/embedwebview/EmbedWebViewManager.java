/*
 * Keeps at most one embedded web view over the game activity. openWebView runs on the UI thread,
 * where it first tears down any open view, then builds a ToolBarWebView and its EmbedJsProcessor,
 * exposes the bridge, attaches the view, listens to the activity's lifecycle and loads the URL.
 * Page messages come in through JsBridge, move to the UI thread and reach the processor.
 * mActivity, mToolBarWebView and mJsProcessor are set together in openWebView and cleared together
 * in close, both times on the UI thread. sendJsToGame, setPosition and close are package-private
 * for the other classes in this package.
 */
package com.syrotro.gcloud.msdk.embedwebview;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import com.syrotro.gcloud.msdk.api.MSDKPlatform;
import com.syrotro.gcloud.msdk.api.webview.MSDKWebViewRet;
import com.syrotro.gcloud.msdk.core.MSDKMethodNameID;
import com.syrotro.gcloud.msdk.tools.IT;
import com.syrotro.gcloud.msdk.tools.MSDKLog;
import com.syrotro.gcloud.msdk.view.ToolBarWebView;

/**
 * The embedded web view: a page shown over part of the game activity. The page posts its JSON
 * messages through window.MSDK.postMessage(json); EmbedJsProcessor acts on them.
 */
public class EmbedWebViewManager {
    static final String JS_INTERFACE = "MSDK";
    private static final EmbedWebViewManager sInstance = new EmbedWebViewManager();

    /**
     * Not null exactly while a view is open; runOnUiThread posts through it, so anything posted
     * after close is dropped.
     */
    private Activity mActivity;
    private ToolBarWebView mToolBarWebView;
    private EmbedJsProcessor mJsProcessor;

    public static EmbedWebViewManager getInstance() {
        return sInstance;
    }

    /** The page's channel to native code; its calls come on a background thread. */
    class JsBridge {
        @JavascriptInterface
        public void postMessage(final String json) {
            // Bridge calls arrive off the UI thread, so the message is moved onto it; the null
            // check inside covers a close that runs between the post and the run.
            runOnUiThread(new Runnable() {
                public void run() {
                    if (mJsProcessor != null) mJsProcessor.processJsMessage(json);
                }
            });
        }
    }

    /**
     * These callbacks fire for every activity of the app, so each one is filtered to mActivity
     * before it is forwarded to the processor.
     */
    private final Application.ActivityLifecycleCallbacks mLifecycle = new Application.ActivityLifecycleCallbacks() {
        public void onActivityResumed(Activity activity) {
            if (activity == mActivity && mJsProcessor != null) mJsProcessor.onResume();
        }

        public void onActivityStopped(Activity activity) {
            if (activity == mActivity && mJsProcessor != null) mJsProcessor.onStop();
        }

        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        public void onActivityStarted(Activity activity) {
        }

        public void onActivityPaused(Activity activity) {
        }

        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        public void onActivityDestroyed(Activity activity) {
        }
    };

    /**
     * The game's entry: opens url over the game activity, its top left corner at x, y and
     * width by height in pixels (MATCH_PARENT for the rest of the screen). An open view is closed first.
     */
    public void openWebView(final String url, final int x, final int y, final int width, final int height) {
        final Activity activity = MSDKPlatform.getActivity();
        // Before MSDKPlatform.initialize there is no activity to place the view in.
        if (activity == null) {
            MSDKLog.e("openWebView : execute MSDKPlatform.initialize() first");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // On the UI thread, Activity.runOnUiThread runs the runnable at once, so the old
                // view is fully torn down before the fields are reassigned; with no open view it
                // does nothing.
                close();
                MSDKLog.d("openWebView url : " + url);
                mActivity = activity;
                mToolBarWebView = new ToolBarWebView(activity);
                mJsProcessor = new EmbedJsProcessor(mToolBarWebView);
                // The interface is added before loadUrl, so the page's script can reach
                // window.MSDK from its first load.
                mToolBarWebView.getWebView().addJavascriptInterface(new JsBridge(), JS_INTERFACE);
                activity.addContentView(mToolBarWebView, layoutParams(x, y, width, height));
                // Registered once per open and removed in close; because close always runs first,
                // there is at most one registration at a time.
                activity.getApplication().registerActivityLifecycleCallbacks(mLifecycle);
                mToolBarWebView.loadUrl(url);
            }
        });
    }

    /**
     * Example: x 0, y 100, width MATCH_PARENT and height 600 give a view 600 px tall, across the
     * whole width, placed 100 px down the activity's content area.
     */
    private static FrameLayout.LayoutParams layoutParams(int x, int y, int width, int height) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.leftMargin = x;
        params.topMargin = y;
        return params;
    }

    private void runOnUiThread(Runnable runnable) {
        Activity activity = mActivity;
        // When no view is open the runnable is silently dropped.
        if (activity != null) activity.runOnUiThread(runnable);
    }

    // The page's jsCallNative message, to the game
    void sendJsToGame(String json) {
        // The no-argument result has retCode 0; the page's JSON travels as extraJson.
        MSDKWebViewRet ret = new MSDKWebViewRet();
        ret.methodNameID = MSDKMethodNameID.MSDK_WEBVIEW_CALL_WEBVIEW_JS;
        ret.extraJson = json;
        IT.onPluginRetCallback(401, ret, "");
    }

    void setPosition(final int x, final int y, final int width, final int height) {
        runOnUiThread(new Runnable() {
            public void run() {
                // close may have run after the post, so the view can already be gone.
                if (mToolBarWebView != null) mToolBarWebView.setLayoutParams(layoutParams(x, y, width, height));
            }
        });
    }

    void close() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (mToolBarWebView == null) return;
                MSDKLog.d("close embed webview");
                // The callbacks are unregistered while mActivity still leads to the application.
                mActivity.getApplication().unregisterActivityLifecycleCallbacks(mLifecycle);
                ((ViewGroup) mToolBarWebView.getParent()).removeView(mToolBarWebView);
                // The view is detached from its parent before its WebView is destroyed.
                mToolBarWebView.getWebView().destroy();
                mToolBarWebView = null;
                mJsProcessor = null;
                // mActivity is cleared last, which turns later posts through runOnUiThread into
                // no-ops.
                mActivity = null;
            }
        });
    }
}
