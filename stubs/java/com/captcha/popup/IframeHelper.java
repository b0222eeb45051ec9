/*
 * One shared helper loads a URL into a WebView with JavaScript on and exposes captchaBridge, whose
 * three calls go to the listener. Any finished page reports onLoaded(0, "loaded"); a main-frame
 * error reports onFail. getIframeHeight ignores capType; popupConfig is stored but never read.
 */
package com.captcha.popup;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Stand-in for the captcha library's popup helper (the library is not served by any registry).
 * It loads the captcha page the server names into a WebView; the page reports through the
 * JavaScript object "captchaBridge": verifySuccess(ticket, randstr), fail(), resize(w, h) in dp.
 */
public class IframeHelper {

    /** What the popup hears from the captcha page. */
    public interface PopupListener {
        void onFail();

        void onResize(float dpWidth, float dpHeight);

        void onLoaded(int responseCode, String msg);

        void onVerifySuccess(String ticket, String randstr);
    }

    private static IframeHelper instance;
    private String popupConfig = "";
    private WebView webView;

    public static synchronized IframeHelper getInstance() {
        if (instance == null) {
            instance = new IframeHelper();
        }
        return instance;
    }

    /** Height in dp of the popup for a width in dp: the puzzle image (1:2) plus its slide bar. */
    public static int getIframeHeight(int dpWidth, int capType) {
        return dpWidth / 2 + 80;
    }

    public void setPopupConfig(String config) {
        popupConfig = config == null ? "" : config;
    }

    public WebView createWebView(Context context, String url, final PopupListener listener) {
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void verifySuccess(String ticket, String randstr) {
                listener.onVerifySuccess(ticket, randstr);
            }

            @JavascriptInterface
            public void fail() {
                listener.onFail();
            }

            @JavascriptInterface
            public void resize(float width, float height) {
                listener.onResize(width, height);
            }
        }, "captchaBridge");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String loaded) {
                listener.onLoaded(0, "loaded");
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (request == null || request.isForMainFrame()) {
                    listener.onFail();
                }
            }
        });
        webView.loadUrl(url);
        return webView;
    }

    public void release() {
        webView = null;
    }
}
