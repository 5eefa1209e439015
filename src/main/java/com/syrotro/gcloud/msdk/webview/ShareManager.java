package com.syrotro.gcloud.msdk.webview;

import android.content.Context;
import android.widget.Toast;

import com.syrotro.gcloud.msdk.tools.IT;

/**
 * Tells the player the result of a share from a web page.
 */
public class ShareManager {

    public static void showToast(Context context, int retCode) {
        String text = retCode == 0 ? "Share succeeded" : "Share failed: " + IT.getRetMsg(retCode) + " (" + retCode + ")";
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
