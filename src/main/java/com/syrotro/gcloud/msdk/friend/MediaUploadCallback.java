/*
 * Facebook Graph request callback that does nothing on completion and, when given a progress bar,
 * shows upload progress as a whole percentage.
 */
package com.syrotro.gcloud.msdk.friend;

import android.widget.ProgressBar;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

class MediaUploadCallback implements  GraphRequest.Callback, GraphRequest.OnProgressCallback {
    private ProgressBar progressBar;

    public  MediaUploadCallback() {
        progressBar = null;
    }

    public  MediaUploadCallback(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    @Override
    public void onCompleted(GraphResponse response) {}

    @Override
    public void onProgress(long current, long max) {
        if (progressBar == null) {
           return ;
        }

        // For example current 512 and max 2048 give 25.0, which rounds to 25.
        int percent = (int)Math.round((double)current/max*100);

        progressBar.setProgress(percent);
    }
}
