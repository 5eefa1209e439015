// Stand-in for the Facebook SDK's gaming video upload (a social service, not rebuilt; no Graph server): needs an access token, reads the video in chunks with progress, and the upload counts as done.
package com.facebook.gamingservices;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class GamingVideoUploader {
    private final Context context;

    public GamingVideoUploader(Context context) {
        this.context = context;
    }

    public void uploadToMediaLibrary(String caption, Uri videoUri, GraphRequest.OnProgressCallback callback)
            throws FileNotFoundException {
        AssetFileDescriptor video = context.getContentResolver().openAssetFileDescriptor(videoUri, "r");
        GraphResponse response = new GraphResponse(null);
        // A file's descriptor has no length of its own: its size is the file's.
        long total = video.getLength() >= 0 ? video.getLength() : video.getParcelFileDescriptor().getStatSize();
        try (video; InputStream in = video.createInputStream()) {
            if (AccessToken.getCurrentAccessToken() == null) {
                response = new GraphResponse(new FacebookRequestError(190, "no access token"));
            } else {
                long sent = 0;
                byte[] chunk = new byte[64 * 1024];
                for (int n; (n = in.read(chunk)) > 0; ) {
                    sent += n;
                    callback.onProgress(sent, total);
                }
            }
        } catch (IOException e) {
            response = new GraphResponse(new FacebookRequestError(-1, e.toString()));
        }
        callback.onCompleted(response);
    }
}
