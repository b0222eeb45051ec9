/*
 * Web page screen with a title bar above a FixedWebView. onCreate wires the views, turns on
 * JavaScript and keeps navigation inside the view. It also shows each page's title in the bar and
 * hands file inputs to FileChooserHandler before loading the address from the intent. The empty
 * layout hooks and isGoBackNeeded let subclasses change the layout and the back behaviour. The
 * activity and permission results must be forwarded to the chooser so that it can deliver the
 * picked files.
 */
package com.qq.reader.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlefen.fangtang.R;
import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.view.FixedWebView;

/**
 * The app's web page screen: a title bar (back, title, two buttons) over a WebView that loads the
 * extra "com.qq.reader.WebContent" (an address relative to the app's web pages, or a full one).
 * Back goes back in the page's history first. A page's file input opens the chooser
 * ({@link FileChooserHandler}).
 */
public class WebBrowserForContents extends ReaderBaseActivity {
    protected TextView titleView;
    protected ImageView leftButton;
    protected ImageView rightButton;
    protected ImageView extraButton;
    protected FixedWebView contentWebView;
    private FileChooserHandler fileChooser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webbrowser_layout);
        titleView = (TextView) findViewById(R.id.web_title);
        leftButton = (ImageView) findViewById(R.id.web_left_button);
        rightButton = (ImageView) findViewById(R.id.web_right_button);
        extraButton = (ImageView) findViewById(R.id.web_extra_button);
        contentWebView = (FixedWebView) findViewById(R.id.webview);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left button behaves exactly like the system back key, including going back
                // in the page's history.
                onBackPressed();
            }
        });
        // Created before the chrome client, which calls it from onShowFileChooser.
        fileChooser = new FileChooserHandler(this);
        contentWebView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient makes links open inside this view instead of leaving for an
        // outside browser.
        contentWebView.setWebViewClient(new WebViewClient());
        contentWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                titleView.setText(title);
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                // The chooser's return value tells the WebView whether it took over the callback.
                return fileChooser.showFileChooser(view, callback, params);
            }
        });
        // The hooks run before the first load, so a subclass can adjust the layout before the page
        // lays out.
        adjustTitleLayout();
        adjustWebViewLayout(contentWebView);
        String url = getIntent().getStringExtra(JumpUtil.KEY_WEB_CONTENT);
        // With no address, the screen opens blank rather than loading the server root.
        if (!TextUtils.isEmpty(url)) {
            loadPage(url);
        }
    }

    /** Loads url; one without a scheme is taken relative to the app's web pages. */
    protected void loadPage(String url) {
        if (!url.contains("://")) {
            url = AppConfig2.H5_SERVER_URL + url;
        }
        contentWebView.loadUrl(url);
    }

    /** Whether back goes back in the page's history before closing the screen. */
    public boolean isGoBackNeeded() {
        // Subclasses return false to make back close the screen even when the page has history.
        return true;
    }

    /** Closes the screen. */
    public void finishActivity() {
        finish();
    }

    /** The title bar's colour, as "#rrggbb" or "rrggbb"; this screen keeps its own. */
    public void setTitleBarColor(String color) {
    }

    /**
     * Empty hook for subclasses; it gets the WebView after the views are found.
     */
    protected void adjustWebViewLayout(WebView webview) {
    }

    protected void adjustTitleLayout() {
    }

    /** The screen went in or out of immersive mode. */
    public void onImmerseModeSwitched() {
        // The title bar is laid out again through the same hook that onCreate used.
        adjustTitleLayout();
    }

    @Override
    public void onBackPressed() {
        // Back goes through the page's history first, and closes the screen only when there is
        // none or a subclass opts out.
        if (isGoBackNeeded() && contentWebView.canGoBack()) {
            contentWebView.goBack();
        } else {
            finishActivity();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Called after super, so the chooser sees every activity result and must ignore codes that
        // are not its own.
        fileChooser.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        fileChooser.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the activity itself is torn down.
        contentWebView.destroy();
        super.onDestroy();
    }
}
