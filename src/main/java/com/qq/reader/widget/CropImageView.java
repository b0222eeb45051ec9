/*
 * An ImageView that adds no drawing of its own; it only declares the Style enum naming a crop
 * frame's shape, rectangle or circle, and both constructors pass straight to ImageView.
 */
package com.qq.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The picture being cropped, with the shape of the crop frame laid over it. */
public class CropImageView extends ImageView {
    /** The crop frame's shape. */
    public enum Style {
        RECTANGLE, CIRCLE
    }

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
