package com.qq.reader.common.capture.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.common.conn.http.HttpHelper;

/**
 * A share card that CaptureHelper renders into an image: filled from its info on a worker thread,
 * so pictures (cover, avatar) are fetched there at once.
 */
public abstract class CaptureBaseView<T> extends LinearLayout {

    public CaptureBaseView(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
    }

    public abstract void bind(T info);

    /** The picture at the URL, or null when there is none or it can't be had. */
    protected Bitmap loadPicture(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            byte[] bytes = HttpHelper.readBytes(url, getContext());
            return bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    protected TextView addText(LinearLayout parent, String text, float sp, int color) {
        TextView tv = new TextView(getContext());
        tv.setText(text == null ? "" : text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setTextColor(color);
        parent.addView(tv, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return tv;
    }

    protected ImageView addPicture(LinearLayout parent, Bitmap bitmap, LinearLayout.LayoutParams lp) {
        ImageView iv = new ImageView(getContext());
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        if (bitmap != null) {
            iv.setImageBitmap(bitmap);
        } else {
            iv.setBackgroundColor(Color.LTGRAY);
        }
        parent.addView(iv, lp);
        return iv;
    }

    protected int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
