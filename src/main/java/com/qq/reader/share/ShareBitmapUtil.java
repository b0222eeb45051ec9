/*
 * Returns a new ARGB_8888 bitmap for non-square input, leaving the caller with two bitmaps, but
 * returns the same object for square input.
 */
package com.qq.reader.share;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

/**
 * Share thumbnails are square: a picture that is not is centred on a white square of its longer
 * side. A square picture is returned as it is.
 */
public class ShareBitmapUtil {

    public static Bitmap createShareBitmap(Bitmap source) {
        if (source == null) {
            return null;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        if (width == height) {
            return source;
        }
        int side = Math.max(width, height);
        Bitmap result = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        // Centred using float offsets: a 200×100 picture on a 200-pixel square is drawn at (0,
        // 50).
        canvas.drawBitmap(source, (side - width) / 2f, (side - height) / 2f, null);
        return result;
    }
}
