/*
 * Draws a share card offscreen and saves it as a JPEG. capture binds the info into the view,
 * forces the view to the exact size and paints it onto a white bitmap. It then compresses with
 * falling quality until the image fits, and writes the file.
 */
package com.qq.reader.common.capture;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.qq.reader.common.capture.view.CaptureBaseView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Renders a share card view, filled from its info, into an image file. Runs on a worker thread:
 * the view is never attached, it is measured, laid out and drawn into a bitmap of the given size.
 */
public class CaptureHelper {

    /**
     * @param maxKb the file's size limit in KB; the JPEG quality is lowered until it fits
     * @return true when the file was written
     */
    public static <T> boolean capture(CaptureBaseView<T> view, T info, int width, int height, int maxKb, String path) {
        // Bad arguments return false before any drawing, so a null info never reaches bind.
        if (view == null || info == null || path == null || width <= 0 || height <= 0) {
            return false;
        }
        try {
            view.bind(info);
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, width, height);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Paints a white base under the view, because JPEG keeps no transparency.
            canvas.drawColor(Color.WHITE);
            view.draw(canvas);
            byte[] bytes;
            int quality = 95;
            // Tries quality 95, 85 and so on down to 15, stopping at the first result that fits.
            // If even quality 15 is over maxKb, that result is written anyway. With maxKb 0, all
            // nine tries run.
            do {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
                bytes = out.toByteArray();
                quality -= 10;
            } while (bytes.length > maxKb * 1024 && quality > 10);
            bitmap.recycle();
            File file = new File(path);
            File parent = file.getParentFile();
            // Creates any missing parent folders so the write below can open the file.
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(bytes);
            } finally {
                fos.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
