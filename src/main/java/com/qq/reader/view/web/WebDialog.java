/*
 * Wraps a WebView in a BaseDialog. A page can be loaded and shown at once, or loaded in the
 * background while a handler is told by message once onPageFinished runs. In the background case,
 * showing the dialog is left to the handler's owner. The gift variants use the RookieGift's qurl
 * as the address.
 */
package com.qq.reader.view.web;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qq.reader.module.rookie.model.RookieGift;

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
        // A plain client keeps links inside the dialog's WebView instead of handing them to
        // another app.
        mWebView.setWebViewClient(new WebViewClient());
    }

    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

    /** Sent to the handler given to {@link #load} when the page has loaded. */
    public static final int MSG_PAGE_LOADED = 65541;
    /** Sent, with the gift, to the handler given to {@link #show(RookieGift, Handler, boolean)}. */
    public static final int MSG_GIFT_LOADED = 65552;

    /** type 0: a plain page. */
    public WebDialog(Activity activity, int type) {
        this(activity);
    }

    /** Loads the page and tells the handler ({@link #MSG_PAGE_LOADED}) once it has loaded. */
    public void load(String url, final Handler handler) {
        loadThen(url, handler, MSG_PAGE_LOADED, null);
    }

    private void loadThen(String url, final Handler handler, final int what, final Object obj) {
        // Replaces any earlier client. It stays installed, so every later page finish in this view
        // sends the message again.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String loaded) {
                if (handler != null) {
                    // Message.obtain targets the handler with what and obj. obj is null for plain
                    // pages and is the gift for gift loads.
                    handler.sendMessage(Message.obtain(handler, what, obj));
                }
            }
        });
        mWebView.loadUrl(url);
    }

    /** A dialog for the gift's page; null when the gift has no page. */
    public static WebDialog create(Activity activity, RookieGift gift) {
        // Checks only that the gift has an address; the page is not loaded until show is called.
        if (activity == null || gift == null || TextUtils.isEmpty(gift.getQurl())) {
            return null;
        }
        return new WebDialog(activity);
    }

    /** Shows the gift's page: at once, or when it has loaded (the handler gets {@link #MSG_GIFT_LOADED}). */
    public void show(RookieGift gift, Handler handler, boolean now) {
        if (now) {
            mWebView.loadUrl(gift.getQurl());
            show();
        } else {
            // Not shown here; the dialog appears only if the handler's owner acts on
            // MSG_GIFT_LOADED.
            loadThen(gift.getQurl(), handler, MSG_GIFT_LOADED, gift);
        }
    }
}
