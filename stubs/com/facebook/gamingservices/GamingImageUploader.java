// Stand-in for the Facebook SDK's gaming image upload (a social service, not rebuilt; no Graph server): needs an access token, encodes the image, and the upload counts as done; the Facebook app's media dialog is not opened.
package com.facebook.gamingservices;

import android.content.Context;
import android.graphics.Bitmap;

import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import java.io.ByteArrayOutputStream;

public class GamingImageUploader {

    public GamingImageUploader(Context context) {
    }

    public void uploadToMediaLibrary(String caption, Bitmap image, boolean shouldLaunchMediaDialog,
                                     GraphRequest.Callback callback) {
        if (AccessToken.getCurrentAccessToken() == null) {
            callback.onCompleted(new GraphResponse(new FacebookRequestError(190, "no access token")));
        } else if (image == null || !image.compress(Bitmap.CompressFormat.PNG, 100, new ByteArrayOutputStream())) {
            callback.onCompleted(new GraphResponse(new FacebookRequestError(100, "the image can not be encoded")));
        } else {
            callback.onCompleted(new GraphResponse(null));
        }
    }
}
