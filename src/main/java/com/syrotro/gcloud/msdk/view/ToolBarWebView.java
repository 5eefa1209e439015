package com.syrotro.gcloud.msdk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * A web view under a toolbar with back and forward buttons; pages and their links load inside it.
 */
public class ToolBarWebView extends LinearLayout {
    private final LinearLayout mToolBar;
    private final WebView mWebView;

    @SuppressLint("SetJavaScriptEnabled")
    public ToolBarWebView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        mToolBar = new LinearLayout(context);
        mToolBar.addView(toolBarButton(context, "Back", new OnClickListener() {
            public void onClick(View v) {
                goBack();
            }
        }));
        mToolBar.addView(toolBarButton(context, "Forward", new OnClickListener() {
            public void onClick(View v) {
                goForward();
            }
        }));
        addView(mToolBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mWebView = new WebView(context);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        addView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    private static Button toolBarButton(Context context, String text, OnClickListener listener) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }

    public WebView getWebView() {
        return mWebView;
    }

    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

    public void goBack() {
        if (mWebView.canGoBack()) mWebView.goBack();
    }

    public void goForward() {
        if (mWebView.canGoForward()) mWebView.goForward();
    }

    public void setToolBarEnable(boolean enable) {
        mToolBar.setVisibility(enable ? VISIBLE : GONE);
    }
}
