/*
 * Shows a slide-puzzle check inside a WebView hosted by a dialog, sized from the screen and
 * configured through the shared IframeHelper instance. Each constructor hands the URL to onCreate,
 * which computes the dialog size, builds the popup config string, creates the WebView and adds it,
 * hidden, to the layout's container. The PopupListener then drives the dialog: onLoaded reveals
 * the WebView, onResize resizes the window, and onFail and onVerifySuccess are forwarded to the
 * VerifyCallBackListener set through setSliderVerifyCallBackListener. Both cancel and dismiss run
 * onDestroy, which tears down the WebView and releases the helper.
 */
package com.ixlefen.ywlogin.verify.sliderverify;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.captcha.popup.IframeHelper;
import com.ixlefen.ywlogin.R;
import com.ixlefen.ywlogin.YWLogin;
import com.ixlefen.ywlogin.verify.ColorValuesConstants;
import com.ixlefen.ywlogin.verify.VerifyCallBackListener;

import java.lang.ref.WeakReference;

public class SliderVarifyDialog extends Dialog {
    /**
     * Held weakly so the dialog does not keep the caller's context alive; onCreate stops before
     * building the WebView if the context has been collected.
     */
    WeakReference<Context> context;
    private ProgressBar mProgressBar;
    private RelativeLayout mContainer;
    private WebView mWebView;

    /**
     * Screen density set in onCreate and reused by onResize to turn dp sizes from the page into
     * pixels.
     */
    private float mDensity;
    /**
     * Share of the screen width the dialog takes before the dp cap in onCreate is applied.
     */
    private float mScale = 0.8f;
    private final float  F_DEFAULT_POPUP_IFRAME_WIDTH = 291.2f;
    private final int F_MAX_IFRAME_WIDTH_SCALE = 2;
    private final int F_CAP_TYPE_SLIDE_PUZZLE = 7;

    VerifyCallBackListener callBack;

    public SliderVarifyDialog(Context context, int themeResId, String verifyUrl) {
        super(context, themeResId);
        onCreate(context, verifyUrl);
    }

    public SliderVarifyDialog(Context context, String verifyUrl)
    {
        super(context);
        onCreate(context, verifyUrl);
    }

    protected SliderVarifyDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener, String verifyUrl) {
        super(context, cancelable, cancelListener);
        onCreate(context, verifyUrl);
    }

    @Override
    public void cancel() {
        super.cancel();
        onDestroy();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        onDestroy();
    }

    public void onCreate(Context context, String verifyUrl) {
        this.context = new WeakReference<Context>(context);
        if(verifyUrl == null)
        {
            cancel();
            return;
        }
        // Appended only when absent, so a URL that already carries the flag does not get it twice.
        if(!verifyUrl.contains("&clientype=1"))
            verifyUrl += "&clientype=1";
        WindowManager wm = getWindow().getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        mDensity = dm.density;

        //设置弹窗宽高

        int width = (int) ((float) dm.widthPixels * mScale);
        // Width in dp sent to the page; e.g. 1080 px at density 3 gives 864 px and 288 dp, which
        // stays under the cap.
        int iframeDpWidth = (int) ((float) width / mDensity);


        // Caps the dp width at 582 and recomputes pixels from it; e.g. 2560 px at density 1.5
        // gives 2048 px and 1365 dp, capped to 582 dp and 873 px.
        if (iframeDpWidth >= 582) {
            iframeDpWidth = 582;
            width = (int) ((float) iframeDpWidth * mDensity);
        }

        // Height comes from the helper for the capped dp width and puzzle type 7, then is scaled
        // to pixels with the density.
        int height = (int) (IframeHelper.getIframeHeight(iframeDpWidth, F_CAP_TYPE_SLIDE_PUZZLE) * mDensity);


        IframeHelper iframeHelper = IframeHelper.getInstance();

        // 弹窗配置信息
        String dataPopupIframe = "themeColor:'ff0000',type:'popup',fwidth:" + iframeDpWidth;
        if(YWLogin.getThemeColorValuse() != null)
        {
            Object slideBarColor = YWLogin.getThemeColorValuse().get(ColorValuesConstants.SLIDEBARCOLOR);
            // A theme color such as "#1A2B3C" is written without the hash, giving
            // themeColor:'1A2B3C'; with no color map or no slide bar entry the default string is
            // kept.
            if(slideBarColor != null)
                dataPopupIframe = "themeColor:'"+slideBarColor.toString().replace("#","")+"',type:'popup',fwidth:" + iframeDpWidth;
        }
        iframeHelper.setPopupConfig(dataPopupIframe);



        if(this.context == null || this.context.get() == null)
            return;
        // Built on the application context and given mListener, so page events reach this dialog.
        mWebView = iframeHelper.createWebView(this.context.get().getApplicationContext(), verifyUrl, mListener);
        mWebView.requestFocus();
        mWebView.forceLayout();


        setContentView(R.layout.ywlogin_activity_verify_popup);

        mContainer = (RelativeLayout)findViewById(R.id.container);
        mProgressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Stays invisible behind the progress bar until onLoaded reports that the page has loaded.
        mWebView.setVisibility(View.INVISIBLE);
        mContainer.addView(mWebView);



        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = width;
        params.height = height;
        getWindow().setAttributes(params);
    }

    /**
     * Detaches the WebView from its parent before destroying it; setting mWebView to null lets a
     * later call, such as when both cancel and dismiss run this, skip the WebView steps.
     */
    protected void onDestroy() {
        if (mWebView != null) {
            mWebView.clearHistory();
            mWebView.clearCache(true);
            mWebView.freeMemory();


            ViewGroup parent = (ViewGroup)mWebView.getParent();

            if (parent != null) {
                parent.removeView(mWebView);
            }


            mWebView.removeAllViews();

            mWebView.destroy();
            mWebView = null;
        }


        IframeHelper.getInstance().release();

    }

    public void setSliderVerifyCallBackListener(VerifyCallBackListener listener)
    {
        this.callBack = listener;
    }

    private IframeHelper.PopupListener mListener = new IframeHelper.PopupListener(){
        @Override
        public void onFail() {
            if(callBack != null)
                callBack.onFail();
        }

        @Override
        public void onResize(float dpWidth, float dpHeight) {


            WindowManager.LayoutParams params = getWindow().getAttributes();
            // Page sizes arrive in dp; e.g. 300 by 250 dp at density 2 become a 600 by 500 pixel
            // window.
            params.width = (int) (mDensity * dpWidth);
            params.height = (int) (mDensity * dpHeight);
            getWindow().setAttributes(params);
        }

        @Override
        public void onLoaded(int responseCode, String msg) {

            mProgressBar.setVisibility(View.INVISIBLE);
            mWebView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onVerifySuccess(String ticket, String randstr) {
            if(callBack != null)
                callBack.onSucc(ticket, randstr);
        }
    };
}
