/*
 * Shows web content full screen under a title bar that starts transparent. The bar fades to a
 * solid color once the page scrolls past 40% of the screen height, and fades back when scrolled
 * above it. onCreate reads intent flags before super.onCreate, then hides the title text, restyles
 * the title buttons and installs the scroll listener. The immersed flag records the current state,
 * so each transition animates once per threshold crossing. The base class layout hooks all reset
 * the web view container's padding to zero, so content runs under the bar.
 */
package com.qq.reader.activity;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.qq.reader.common.config.AppConstants;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.view.FixedWebView;
import com.ixlefen.fangtang.R;

public class WebBrowserForFullScreenContents extends WebBrowserForContents {
    private RelativeLayout titleLayout;
    /**
     * Solid color the bar fades to; defaults to #2a2a2a and can be replaced through
     * setTitleBarColor.
     */
    private int titleBarColor;
    private int transparentColor;
    /**
     * Scroll offset at which the bar switches, computed in setupScrollListener as screenHeight *
     * scrollRatio.
     */
    private int scrollThresholdPx;
    /**
     * Example: with a 1920 px screen height the threshold is (int)(1920 * 0.4) = 768 px.
     */
    private float scrollRatio = 0.4F;
    private RelativeLayout webViewLayout;
    /**
     * Read from the intent extra "com.qq.reader.need_do_goback" and reported through
     * isGoBackNeeded.
     */
    private boolean needGoBack = false;
    /**
     * True while the bar is transparent; starts true to match the transparent background set in
     * onCreate.
     */
    private boolean immersed = true;

    @Override
    protected void onCreate(Bundle bundle) {
        // Must run before super.onCreate creates the WebView, because whole-document drawing only
        // affects WebViews created afterwards.
        enableSlowWholeDocumentDraw();
        readGoBackFlag();
        titleBarColor = Color.parseColor("#2a2a2a");
        transparentColor = Color.parseColor("#00000000");

        super.onCreate(bundle);
        titleLayout = (RelativeLayout) findViewById(R.id.common_titler);
        webViewLayout = (RelativeLayout) findViewById(R.id.webview_layout);
        // The title text stays hidden until the page scrolls past the threshold.
        titleView.setVisibility(View.GONE);
        titleLayout.setBackgroundColor(transparentColor);
        applyTitleButtonStyles();
        setupScrollListener();
    }

    /**
     * A missing intent or missing extras leave needGoBack false; any exception is logged and
     * ignored.
     */
    private void readGoBackFlag() {
        try {
            if (getIntent() != null) {
                Bundle bundle = getIntent().getExtras();
                if (bundle != null) {
                    needGoBack = bundle.getBoolean("com.qq.reader.need_do_goback", false);
                }
            }
        } catch (Throwable e) {
            Logger.w("WebBrowserForFullScreenContents", e.getMessage());
        }
    }

    @Override
    public boolean isGoBackNeeded() {
        return needGoBack;
    }

    @Override
    public void finishActivity() {
        // Leaves through JumpUtil.goBack rather than a plain finish.
        JumpUtil.goBack(this, null, true);
    }

    /**
     * Accepts colors with or without a leading '#'; for example "ff0000" becomes "#ff0000". An
     * empty or null value keeps the current color. The new color is used from the next threshold
     * crossing on.
     */
    @Override
    public void setTitleBarColor(String color) {
        if (!TextUtils.isEmpty(color)) {
            if (color.startsWith("#")) {
                titleBarColor = Color.parseColor(color);
            } else {
                titleBarColor = Color.parseColor("#" + color);
            }
        }
    }

    /**
     * 当 intent 要求时开启整页绘制（仅 API 21 及以上）
     */
    private void enableSlowWholeDocumentDraw() {
        try {
            if (getIntent() != null) {
                Bundle bundle = getIntent().getExtras();
                if (bundle != null && bundle.getBoolean("com.qq.reader.need_higher_api", false) && Build.VERSION.SDK_INT >= 21) {
                    WebView.enableSlowWholeDocumentDraw();
                }
            }
        } catch (Throwable e) {
            Logger.w("WebBrowserForFullScreenContents", e.getMessage());
        }
    }

    /**
     * Any exception while styling is swallowed, leaving the buttons as the base layout set them.
     */
    private void applyTitleButtonStyles() {
        try {
            styleTitleButton(leftButton);
            styleTitleButton(rightButton);
            styleTitleButton(extraButton);
            // Position codes 1 and 4 select the left or right margin in setButtonMargin.
            setButtonMargin(leftButton, 1); //left
            setButtonMargin(rightButton, 4); //right
        } catch (Exception e) {
        }
    }

    private void setButtonMargin(View view, int position) {
        // Views whose layout params are not margin params keep their layout unchanged.
        if (view.getLayoutParams() != null && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            if (position == 1) { //left
                params.leftMargin =  DensityUtil.dip2px(10.5f);
            } else if (position == 4) { //right
                params.rightMargin = DensityUtil.dip2px(10.5f);
            }
            view.setLayoutParams(params);
        }
    }

    /**
     * Makes each button a 36dp square with the transition background used while the bar is
     * transparent.
     */
    private void styleTitleButton(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = DensityUtil.dip2px(36f);
        params.width = DensityUtil.dip2px(36f);
        view.setLayoutParams(params);
        view.setBackgroundResource(R.drawable.common_title_transition_bg);
        view.setPadding(4, 4, 4, 4);
    }

    private void setupScrollListener() {
        scrollThresholdPx = (int) (AppConstants.screenHeight * scrollRatio);
        try {
            contentWebView.setOnScrollChangedListener(new FixedWebView.OnScrollChangedListener() {
                @Override
                public void onScrollChanged(WebView webView, int scrollX, int scrollY, int oldScrollX,
                                            int oldScrollY) {
                    // Checks both the view's current scroll and the reported new scroll. Dropping
                    // below the threshold while opaque hides the title, fades the bar back to
                    // transparent over 1200 ms and restores the button backgrounds.
                    if (!immersed && (webView.getScrollY() < scrollThresholdPx || scrollY < scrollThresholdPx)) {
                        immersed = true;
                        titleView.setVisibility(View.GONE);

                        ObjectAnimator anim = ObjectAnimator.ofObject(titleLayout, "backgroundColor", new ArgbEvaluator(), titleBarColor, transparentColor);
                        anim.setDuration(1200);
                        anim.start();

                        leftButton.setBackgroundResource(R.drawable.common_title_transition_bg);
                        rightButton.setBackgroundResource(R.drawable.common_title_transition_bg);
                        extraButton.setBackgroundResource(R.drawable.common_title_transition_bg);
                    } else if (immersed && (webView.getScrollY() >= scrollThresholdPx || scrollY >= scrollThresholdPx)) {
                        immersed = false;
                        titleView.setVisibility(View.VISIBLE);

                        leftButton.setBackgroundResource(0);
                        rightButton.setBackgroundResource(0);
                        extraButton.setBackgroundResource(0);

                        ObjectAnimator anim = ObjectAnimator.ofObject(titleLayout, "backgroundColor", new ArgbEvaluator(), transparentColor, titleBarColor);
                        anim.setDuration(1200);
                        anim.start();
                    }
                }
            });
        } catch (Exception e) {
            // If the listener cannot be set, the bar keeps its transparent styling and never
            // changes on scroll.
            titleLayout.setBackgroundColor(transparentColor);
            leftButton.setBackgroundResource(R.drawable.common_title_transition_bg);
            rightButton.setBackgroundResource(0);
            extraButton.setBackgroundResource(0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void loadPage(String url) {
        super.loadPage(url);
    }

    /**
     * Replaces the base class layout adjustment with the zero padding below.
     */
    @Override
    protected void adjustWebViewLayout(WebView webview) {
        applyImmersePadding();
    }

    @Override
    protected void adjustTitleLayout() {
        applyImmersePadding();
    }

    @Override
    public void onImmerseModeSwitched() {
        super.onImmerseModeSwitched();
        applyImmersePadding();
    }

    /**
     * Nothing changes below API 19, or before onCreate has found webViewLayout.
     */
    private void applyImmersePadding() {
        if (Build.VERSION.SDK_INT >= 19 && webViewLayout != null) {
            webViewLayout.setPadding(0, 0, 0, 0);
        }
    }

}
