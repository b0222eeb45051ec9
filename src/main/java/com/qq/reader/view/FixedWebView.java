/*
 * A WebView that passes every scroll change to one optional listener, with the view itself as the
 * first argument. Setting a listener again replaces the previous one, and null removes it.
 */
package com.qq.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** The app's WebView: tells a listener when its content scrolls. */
public class FixedWebView extends WebView {
    public interface OnScrollChangedListener {
        void onScrollChanged(WebView webView, int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }

    private OnScrollChangedListener scrollListener;

    public FixedWebView(Context context) {
        super(context);
    }

    public FixedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Loads the page at url. */
    public void loadPage(String url) {
        loadUrl(url);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The superclass runs first, and the listener gets the same new and old offsets in pixels,
        // so it can work out the distance moved.
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }
}
