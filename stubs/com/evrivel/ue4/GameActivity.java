package com.evrivel.ue4;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.syrotro.gcloud.msdk.api.MSDKPlatform;

/**
 * Stand-in for the game engine's activity (the engine is not rebuilt): the activity the app runs in.
 */
public class GameActivity extends Activity {

    /** The engine's log. */
    public static class Log {
        public static void debug(String message) {
            android.util.Log.d("GameActivity", message);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MSDKPlatform.initialize(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MSDKPlatform.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        MSDKPlatform.onDestroy();
        super.onDestroy();
    }

    /** In the engine this hands a trace route result to native code; here it is logged. */
    public void nativeGetTraceRouteInfo(int index, String ip, String info) {
        Log.debug("nativeGetTraceRouteInfo " + index + " " + ip + " " + info);
    }
}
