/*
 * Shows one picture in a dialog whose whole content is a single ImageView. setImageUrl loads the
 * picture through the ImageLoader singleton for the dialog's context.
 */
package com.qq.reader.module.usercenter.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;

import com.qq.reader.common.imageloader.ImageLoader;

/** The month's gift picture; a tap closes it. */
public class GiftMonthlyDialog extends Dialog {
    private final ImageView mImage;

    public GiftMonthlyDialog(Activity activity) {
        super(activity);
        mImage = new ImageView(activity);
        // The ImageView is the whole content, so any tap on the dialog lands here; touches outside
        // it are handled by setCanceledOnTouchOutside.
        mImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(mImage);
        setCanceledOnTouchOutside(true);
    }

    public void setImageUrl(String url) {
        ImageLoader.getInstance(getContext()).displayImage(url, mImage);
    }
}
