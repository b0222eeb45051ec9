package com.qq.reader.view.web;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qq.reader.view.BaseDialog;
import com.ixlefen.fangtang.R;

/**
 * A dialog that shows a web page (an introduction, rules ...) over the screen.
 */
public class WebDialog extends BaseDialog {
    private final WebView mWebView;

    public WebDialog(Activity activity) {
        initDialog(activity, null, R.layout.dialog_web, STYLE_CENTER, true);
        mWebView = (WebView) findViewById(R.id.web_dialog_webview);
        mWebView.setWebViewClient(new WebViewClient());
    }

    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }
}
