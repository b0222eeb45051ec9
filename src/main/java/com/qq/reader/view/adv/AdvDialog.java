/*
 * Base class for ad popups that show either a web page or an image inside one dialog. The
 * constructor builds the dialog once from subclass hooks, wires the views, web settings and a
 * JavaScript bridge, and registers a message handler with OfflineProtocolProvider; dismissing
 * undoes that registration and destroys the web view. Pages talk back through named bridge objects
 * and through JsMessageHandler, which can close the dialog or run a page callback. A login started
 * from a page reloads it through setDestUrl and reload.
 */
package com.qq.reader.view.adv;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.login.LoginCallback;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.monitor.view.ViewMonitor;
import com.qq.reader.common.offline.JsInvokeMessage;
import com.qq.reader.common.offline.OfflineProtocolProvider;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.common.utils.NightModeMask;
import com.qq.reader.common.web.js.JSAddToBookShelf;
import com.qq.reader.common.web.js.JSAdv;
import com.qq.reader.common.web.js.JSContent;
import com.qq.reader.common.web.js.JSDetail;
import com.qq.reader.common.web.js.JSLogin;
import com.qq.reader.common.web.js.JSOfflineInterface;
import com.qq.reader.common.web.js.JSReadOnline;
import com.qq.reader.common.web.js.JSSns;
import com.qq.reader.common.web.js.JSToast;
import com.qq.reader.common.web.js.bridge.JsBridge;
import com.qq.reader.view.BaseDialog;
import com.qq.reader.view.NightModeDismissListener;
import com.qq.reader.view.RoundImageView;
import com.qq.reader.view.RoundWebView;
import com.qq.reader.view.web.LoginReloadListener;
import com.ixlefen.fangtang.R;

public abstract class AdvDialog extends BaseDialog implements LoginReloadListener {
    /**
     * Passed to JSAdv and JSOfflineInterface and registered under getPageName, so script messages
     * reach this dialog through it.
     */
    protected final JsMessageHandler messageHandler = new JsMessageHandler();
    private DialogInterface.OnDismissListener dismissListener;
    private DialogInterface.OnCancelListener userCancelListener;
    /**
     * Separate from userCancelListener: it is called only when the web view reports a load error,
     * not on a user cancel.
     */
    protected DialogInterface.OnCancelListener cancelListener;
    protected RoundWebView webView;
    protected RoundImageView advImage;
    protected JsBridge jsBridge = null;
    protected Activity activity;
    protected int advType;
    private String emptyPageUrl = "";

    protected ViewGroup maskContainer;
    private String destUrl;
    /**
     * Key for the message handler registration. It must return the same value at registration and
     * in onDismissed, or the unregister misses.
     */
    protected String getPageName() {
        return this.getClass().getSimpleName();
    }

    public void onReady() {
    }

    public AdvDialog(final Activity context, int type, int mask) {
        this.activity = context;
        advType = type;
        // getLayoutId, getDialogStyle, isFullScreen and initViews are called from this
        // constructor, so subclass overrides run before the subclass's own field initialisers.
        if (dialog == null) {
            initDialog(context, null, getLayoutId(), getDialogStyle(), isFullScreen());
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(true);
            initViews(type, mask);
            OfflineProtocolProvider.getInstance(activity).registMsgHandler(messageHandler, getPageName());
            // The dialog's own listeners are installed once here. The setOnDismissListener and
            // setOnCancelListener overrides below only store the caller's listener, which these
            // wrappers then call.
            dialog.setOnDismissListener(new NightModeDismissListener() {
                @Override
                public NightModeMask getNightModeMask() {
                    return getNightModeUtil();
                }

                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Internal cleanup runs first, then the caller's listener, and the web view is
                    // destroyed last.
                    onDismissed();
                    if (dismissListener != null) {
                        dismissListener.onDismiss(dialog);
                    }
                    if (webView != null) {
                        webView.destroy();
                    }
                }
            });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (userCancelListener != null) {
                        userCancelListener.onCancel(dialog);
                    }
                }
            });
        }
        // Runs even when the dialog already existed, so dimming behind is always requested.
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    public void setOnDismissListener(NightModeDismissListener listener) {
        this.dismissListener = listener;
    }

    @Override
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        this.userCancelListener = listener;
    }

    public void setCancelListener(DialogInterface.OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    protected int getLayoutId() {
        return R.layout.nativeadv_window;
    }

    public static interface AdvCallback {
        void onShow();

        void onHide();
    }

    protected int getDialogStyle() {
        return 0;
    }

    protected boolean isFullScreen() {

        return false;
    }

    protected void initViews(int type, int mask) {
        webView = (RoundWebView) dialog.findViewById(R.id.advwebview);
        //set the web backGround transparent
        webView.setBackgroundColor(0);
        advImage = (RoundImageView)dialog.findViewById(R.id.adv_img);
        maskContainer = (ViewGroup) dialog.findViewById(R.id.adv_mask_container);

        applyImageNightMode(advImage);
        configWebSettings();
        dialog.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Image ads (type 1) skip destroying the web view here; the dismiss listener
            	// destroys it in either case.
            	if (advType != 1) {
					webView.destroy();
				}
                dismiss();
                onCloseClicked();
            }
        });
        // Types 0 and 2 show the web view with 5dp corners and type 1 shows the image; any other
        // type leaves visibility as the layout sets it.
        switch (type) {


            case 0:
                showWebView();
                break;
            case 1:
                showImageAdv(mask);
                break;
            case 2:
                showWebPlain();
                break;
        }

        initChromeClient();
        initWebViewClient();
        // Any failure while building the bridge is printed and swallowed, so the dialog still
        // opens. jsBridge may then be null, and shouldOverrideUrlLoading copes by catching the
        // exception.
        try {
            initJsBridge();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void configWebSettings() {
        WebSettings mWebSettings = webView.getSettings();
        // Wide viewport with overview mode fits the page to the dialog width.
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // File and content URLs may load, but file pages cannot read other files or other origins.
        if (Build.VERSION.SDK_INT >= 16) {
            mWebSettings.setAllowFileAccess(true);
            mWebSettings.setAllowContentAccess(true);
            mWebSettings.setAllowFileAccessFromFileURLs(false);
            mWebSettings.setAllowUniversalAccessFromFileURLs(false);
        }
    }

    protected void initJsBridge() {
        jsBridge = new JsBridge();
        jsBridge.bind(webView);
        webView.getSettings().setJavaScriptEnabled(true);

        DensityUtil.DisplayMode.apply(activity);

        jsBridge.prepare(webView);
        // Each object is exposed to page script under the given name; pages call these names, so
        // renaming one breaks them.
        jsBridge.addJavascriptInterface(new JSContent(activity), "JSContent");
        JSAdv jsAdv=new JSAdv(messageHandler);
        // createJsCallback returns null unless a subclass overrides it.
        jsAdv.setCallback(createJsCallback());
        jsBridge.addJavascriptInterface(jsAdv, "JSAdv");
        jsBridge.addJavascriptInterface(new JSReadOnline(activity), "readonline");
        jsBridge.addJavascriptInterface(new JSDetail(activity), "JSDetail");
        jsBridge.addJavascriptInterface(new JSToast(activity), "JSToast");
        jsBridge.addJavascriptInterface(new JSAddToBookShelf(activity), "JSAddToShelf");
        jsBridge.addJavascriptInterface(new JSOfflineInterface(activity, messageHandler, getPageName()), "mclient");
        jsBridge.addJavascriptInterface(new JSSns(activity), "JSSns");
        JSLogin jsLogin = new JSLogin(activity);
        // JSLogin reports back through this dialog's setDestUrl and reload, and runs
        // createLoginTask after login.
        jsLogin.setLoginListener(this);
        jsLogin.setNextLoginTask(createLoginTask());
        jsBridge.addJavascriptInterface(jsLogin, "readerlogin");
    }

    protected void initChromeClient() {
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });
    }

    protected void initWebViewClient() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                onPageLoaded(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url,
                                      Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                onPageStarted2(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                // A failed load is reported as a cancel through cancelListener, with the dialog
                // passed in.
                if (cancelListener != null) {
                    cancelListener.onCancel(dialog);
                }

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	Logger.i("zzz", url+"");
                // about: URLs are left for the view to load normally.
                if (url.startsWith("about")) {
                    return false;
                }
                //let the js bridge handle the url first; if it did, stop here.
                try {
                	if (jsBridge.handleUrl(view, url))
                		return true;
                } catch (Exception e) {
				}

                // Next, app-scheme URLs are run through URLCenter and anything else loads in this
                // same view. True is returned in both cases, so the WebView never hands the URL
                // on.
                if (URLCenter.isMatchOnlyQURL(url)) {

                    try {
                        URLCenter.excuteURL(AdvDialog.this.getActivity(), url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    view.loadUrl(url);
                }
                return true;
            }
        });
    }

    protected void showWebPlain() {
        webView.setRadius(DensityUtil.dip2px(5.0F));
        webView.setVisibility(View.VISIBLE);
        advImage.setVisibility(View.GONE);
    }

    protected void showWebView() {

        webView.setVisibility(View.VISIBLE);
        webView.setRadius(DensityUtil.dip2px(5.0F));
        advImage.setVisibility(View.GONE);
    }

    protected void onPageLoaded(WebView view, String url) {
    	
    }

    /**
     * Runs on every page start; subclasses override it to replace this default.
     */
    protected void onPageStarted2(WebView view, String url, Bitmap favicon){
        view.loadUrl(emptyPageUrl);
    }

    protected void onCloseClicked() {

    }

    protected void onDismissed() {
        // Resets the popup queue state and drops the message handler registration. Only type 0
        // untracks the web view; types 1 and 2 untrack the image view.
        PopupQueueManager.getInstance().setState(0);
        Logger.i("ROOKIE", "rookie dialog dismiss");
        OfflineProtocolProvider.getInstance(activity).unRegistMsgHandler(getPageName());
        if (advType == 0) {
            ViewMonitor.untrack(webView);
        } else {
            ViewMonitor.untrack(advImage);
        }
    }

    protected LoginCallback createLoginTask() {
        return new LoginCallback() {
            @Override
            public void onLoginResult(int r) {
                // Reloads only when the login result is 1.
                if (r == 1) {
                    reload();
                }
            }
        };
    }
    protected Handler.Callback createJsCallback() {
        return null;
    }

    @Override
    public void setDestUrl(String url) {
        destUrl=url;
    }

    @Override
    public void reload() {
        // Ignored when there is no web view or the activity is finishing.
        if(webView == null || activity == null || activity.isFinishing())
            return;
        // destUrl is used once and then cleared, so later reloads refresh the current page.
        if(!TextUtils.isEmpty(destUrl)) {
            webView.loadPage(destUrl);
            destUrl = null;
        }else
        	webView.reload();
    }

    protected void showImageAdv(int mask) {

        webView.setVisibility(View.GONE);
        advImage.setVisibility(View.VISIBLE);
        advImage = (RoundImageView) dialog
                .findViewById(R.id.adv_img);
        advImage.setRadius(DensityUtil.dip2px(2.0F));
        // Mask value 17 lets a touch outside close an image ad; any other value keeps it open.
        if (mask == 17) {
            dialog.setCanceledOnTouchOutside(true);
        } else {
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    private void applyImageNightMode(RoundImageView advImage) {
        if(advImage != null){
            NightModeMask.applyNightFilter(advImage);
            // Remembers the mode just applied, so applyNightMode refreshes image ads only when the
            // mode has changed since.
            lastNightMode = AppConfig.NightModeConfig.nightMode;
        }
    }
    private boolean lastNightMode;

    protected void applyNightMode() {
        // Web ads refresh the mask over adv_mask_container every time; image ads reapply the
        // filter only on a mode change.
        if(advType != 1){
            getNightModeUtil().setContainerId(R.id.adv_mask_container);
            getNightModeUtil().refreshMask();
        }else if(AppConfig.NightModeConfig.nightMode != lastNightMode){
                applyImageNightMode(advImage);
            }
    }

    protected void loginThen(ReaderBaseActivity activity, LoginCallback t) {
        activity.setLoginNextTask(t);
        activity.startLogin();
    }
    public abstract void init(com.qq.reader.view.adv.AdvDialog.AdvCallback callback, Handler handler);

    private class JsMessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 65539 closes the dialog. 90004 calls a page function: function cb with params
                // 1,2 becomes javascript:cb(1,2), with the params inserted as written.
                case 65539:
                    dismiss();
                    break;
                case 90004:
                    JsInvokeMessage bookOffMsg = (JsInvokeMessage) msg.obj;
                    webView.loadJavaScript(
                            "javascript:" + bookOffMsg.getFunction() + "("
                                    + bookOffMsg.getParams() + ")");
                    break;
            }
        }
    }
}
