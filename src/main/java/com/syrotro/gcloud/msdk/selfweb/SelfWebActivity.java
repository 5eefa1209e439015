package com.syrotro.gcloud.msdk.selfweb;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syrotro.gcloud.msdk.tools.IT;
import com.syrotro.gcloud.msdk.tools.MSDKLog;

/**
 * The self web login page: shows SELFWEB_LOGIN_URL of MSDKConfig.ini. The page ends the login by
 * loading a URL whose query has "ret" (0 for success) and "uid", "token", "lang_type", "msg"; the
 * activity then returns them as RESULT_OK extras. Back returns RESULT_CANCELED.
 */
public class SelfWebActivity extends Activity {
    public static final String SELFWEB_LOGIN_URL = "SELFWEB_LOGIN_URL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String seqID = getIntent().getStringExtra("seq");
        String url = IT.getConfig(SELFWEB_LOGIN_URL, "");
        if (IT.isEmpty(url)) {
            MSDKLog.e("[ " + seqID + " ] config : " + SELFWEB_LOGIN_URL + " is empty");
            setResult(RESULT_OK, new Intent().putExtra("ret", 17).putExtra("msg", SELFWEB_LOGIN_URL + " is empty"));
            finish();
            return;
        }
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String pageUrl) {
                Uri uri = Uri.parse(pageUrl);
                String ret = uri.getQueryParameter("ret");
                if (ret == null) {
                    return;
                }
                MSDKLog.d("[ " + seqID + " ] selfweb page finished with ret : " + ret);
                Intent result = new Intent();
                try {
                    result.putExtra("ret", Integer.parseInt(ret));
                } catch (NumberFormatException e) {
                    result.putExtra("ret", -1);
                }
                for (String key : new String[]{"uid", "token", "lang_type", "msg"}) {
                    result.putExtra(key, uri.getQueryParameter(key));
                }
                setResult(RESULT_OK, result);
                finish();
            }
        });
        setContentView(webView);
        MSDKLog.d("[ " + seqID + " ] selfweb load : " + url);
        webView.loadUrl(url);
    }
}
