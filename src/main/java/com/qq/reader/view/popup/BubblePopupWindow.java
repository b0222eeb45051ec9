/*
 * Shows a wrap-content popup holding one text bubble that closes when its content is tapped. The
 * layout is inflated and measured in init, before setBubbleText can be used, and outside touches
 * are not set to dismiss it.
 */
package com.qq.reader.view.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qq.reader.common.utils.ViewUtils;
import com.ixlefen.fangtang.R;

/**
 *  带文字的气泡弹窗，点击后关闭
 */
public class BubblePopupWindow extends PopupWindow {

    private View contentView;
    private TextView bubbleText;

    public BubblePopupWindow(Context context) {
        super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        init(context);
        // Registered after init because contentView is assigned only there.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BubblePopupWindow.this.dismiss();
            }
        });
    }

    private void init(Context context) {
        contentView = LayoutInflater.from(context).inflate(R.layout.arrow_popup_window_layout, null);
        this.setContentView(contentView);
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Measuring with unspecified specs gives the content its natural size before it is shown,
        // so callers can read the measured width and height to position it.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        this.setOutsideTouchable(false);
        this.setAnimationStyle(R.style.Animation_dropdownAnim);
        bubbleText = (TextView) ViewUtils.findView(contentView, R.id.bubble_text);
    }

    /**
     * Changes only the text; the size measured in init is not recomputed.
     */
    public void setBubbleText(String str) {
        bubbleText.setText(str);
    }

}
