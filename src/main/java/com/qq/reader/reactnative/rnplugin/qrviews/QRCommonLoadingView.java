/*
 * A LinearLayout that fills itself from a fixed loading layout as soon as it is built, whichever
 * constructor runs; QRLoadingViewManager creates it for React Native screens.
 */
package com.qq.reader.reactnative.rnplugin.qrviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ixlefen.fangtang.R;

public class QRCommonLoadingView extends LinearLayout {

    private View rootView;

    public QRCommonLoadingView(Context context) {
        super(context);
        inflateView(context);
    }

    public QRCommonLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateView(context);
    }

    public QRCommonLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateView(context);
    }

    private void inflateView(Context context) {
        // Passing this as root attaches the layout's views as children, so the returned rootView
        // is this view itself.
        rootView = LayoutInflater.from(context).inflate(R.layout.qr_common_loading_view, this);
    }
}
