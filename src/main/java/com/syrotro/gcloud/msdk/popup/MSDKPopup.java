package com.syrotro.gcloud.msdk.popup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;

import com.syrotro.gcloud.msdk.popup.utils.MSDKPopupLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Keeps the popup config that the config server gives for the game, and shows its popups. The config
 * is a JSON object keyed by scene type, each popup with a "title" and a "content".
 */
public class MSDKPopup {
    private static final String SP_NAME = "msdk_popup_sp";
    private static final String SP_KEY_CONFIG = "MSDK_POPUP_CONFIG";
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static boolean havePopupWindow(Context context, int sceneType) {
        return getPopup(context, sceneType) != null;
    }

    /** Shows the scene's popup; its buttons end in callback.onComplete with COMMIT or CANCEL. */
    public static void showDialogs(Activity activity, int sceneType, final IMSDKPopupWindowCallback callback) {
        JSONObject popup = getPopup(activity, sceneType);
        if (popup == null) {
            MSDKPopupLog.e("no popup for scene " + sceneType);
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(popup.optString("title"))
                .setMessage(popup.optString("content"))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onComplete(IMSDKPopupWindowCallback.Action.COMMIT, "");
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onComplete(IMSDKPopupWindowCallback.Action.CANCEL, "");
                    }
                })
                .show();
    }

    /** Fetches the game's popup config off the main thread and keeps it for the next start. */
    public static void requestRemoteConfig(final String url, final String gameId, final String sdkKey) {
        final Context context = appContext;
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    String requestUrl = Uri.parse(url).buildUpon().appendQueryParameter("gameId", gameId)
                            .appendQueryParameter("sdkKey", sdkKey).build().toString();
                    MSDKPopupLog.d("request popup config : " + requestUrl);
                    connection = (HttpURLConnection) new URL(requestUrl).openConnection();
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        MSDKPopupLog.e("popup config request failed : " + connection.getResponseCode());
                        return;
                    }
                    String config = read(connection.getInputStream());
                    new JSONObject(config);
                    getSp(context).edit().putString(SP_KEY_CONFIG, config).commit();
                } catch (IOException | JSONException e) {
                    MSDKPopupLog.e("popup config request failed : " + e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    private static JSONObject getPopup(Context context, int sceneType) {
        String config = getSp(context).getString(SP_KEY_CONFIG, "");
        try {
            return config.isEmpty() ? null : new JSONObject(config).optJSONObject(String.valueOf(sceneType));
        } catch (JSONException e) {
            MSDKPopupLog.e(e.toString());
            return null;
        }
    }

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
