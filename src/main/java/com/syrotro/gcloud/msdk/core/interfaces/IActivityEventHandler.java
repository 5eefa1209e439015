package com.syrotro.gcloud.msdk.core.interfaces;

import android.content.Intent;

/**
 * A listener for the game activity's results and destruction, queued in a *LifeCycleObserver.
 */
public class IActivityEventHandler {

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onDestroy() {
    }
}
