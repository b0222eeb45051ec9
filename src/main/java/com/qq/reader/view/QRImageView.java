/*
 * Adds nothing to ImageView; each of its three constructors passes its arguments unchanged to the
 * matching ImageView constructor.
 */
package com.qq.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image view of the app's covers and pictures.
 */
public class QRImageView extends ImageView {
    public QRImageView(Context context) {
        super(context);
    }

    public QRImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QRImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
