/*
 * Builds pictures for sharing. createBitmap renders a view that need not be on screen by measuring
 * and laying it out at an exact size first. saveImage writes such a bitmap to a PNG named by the
 * current time and reports the result back on the main thread. createQrCode encodes a link with
 * ZXing and puts the image into a view. The methods share no state and can be called in any order.
 */
package com.qq.reader.common.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.qq.reader.module.medal.SaveImageCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/** Pictures to share: a view drawn off screen, saved as a PNG, and the QR code of a link. */
public class ShareImageUtils {

    /** Lays the (detached) view out at width x height pixels and draws it into a bitmap. */
    public static Bitmap createBitmap(Activity activity, View view, int width, int height) {
        // Without an exact measure and layout a detached view has zero size and would draw
        // nothing.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Writes the bitmap as a PNG: into the app's pictures folder when toAlbum, else into its cache
     * (a picture only handed to a share). The callback hears the file's path, on the main thread.
     */
    public static void saveImage(Activity activity, Bitmap bitmap, boolean toAlbum, final SaveImageCallBack callBack)
            throws IOException {
        // Falls back to the cache folder when toAlbum is false or when the external pictures
        // folder isn't available.
        File dir = toAlbum ? activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES) : null;
        if (dir == null) {
            dir = new File(activity.getCacheDir(), "shareimage");
        }
        // The millisecond timestamp, as in share_<millis>.png, keeps files from different saves
        // apart.
        final File file = new File(dir, "share_" + System.currentTimeMillis() + ".png");
        boolean saved = false;
        // A null bitmap or a folder that can't be made leaves saved false, so the callback hears
        // saveImageFail.
        if (bitmap != null && (dir.isDirectory() || dir.mkdirs())) {
            // An IOException here or from close leaves the method before the post below, so the
            // callback then hears nothing.
            OutputStream out = new FileOutputStream(file);
            try {
                saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                // Closing in finally releases the file even when compress throws.
                out.close();
            }
        }
        final boolean ok = saved;
        // Posting to the main looper lets the callback touch views whatever thread saved the file.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callBack == null) {
                    return;
                }
                if (ok) {
                    callBack.saveImageSuccess(file.getAbsolutePath());
                } else {
                    callBack.saveImageFail();
                }
            }
        });
    }

    /** Shows the QR code of url, size x size pixels, dark modules on backgroundColor. */
    public static void createQrCode(Activity activity, int backgroundColor, int size, ImageView imageView, String url)
            throws WriterException {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // A margin of 1 keeps a one-module quiet zone around the code instead of the library's
        // wider default.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, size, size, hints);
        // The size is read back from the matrix rather than assumed to equal size.
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Row-major order: module (x 2, y 1) in a 100-wide matrix lands at index 1 * 100 +
                // 2 = 102.
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : backgroundColor;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        imageView.setImageBitmap(bitmap);
    }
}
