/*
 * Draws a 720×960 card for a medal, saves it as a PNG and opens the share dialog on it.
 * createMedalSharePic checks its inputs, draws through drawMedal and writes the file under
 * AppConstants.SHARE_IMAGE_DIR, then frees the bitmap. Only when the write succeeds does it show
 * the ShareDialog and run the callback.
 */
package com.qq.reader.module.medal;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.qq.reader.common.config.AppConstants;
import com.qq.reader.common.utils.Callback;
import com.qq.reader.share.platform.TextShare;
import com.qq.reader.view.share.ShareDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The medal share picture: the medal's name, rank, date, intro and text drawn on a card, saved as
 * a PNG under the share image folder and handed to the share sheet.
 */
public class MedalUtils {

    private static final String TAG = "MedalUtils";

    private static final int WIDTH = 720;
    private static final int HEIGHT = 960;

    public static void createMedalSharePic(Activity activity, Medal medal) {
        createMedalSharePic(activity, medal, null);
    }

    /**
     * Shows the share sheet for the medal's picture, then runs callback; a picture that can't be
     * saved shows a toast instead.
     */
    public static void createMedalSharePic(Activity activity, Medal medal, Callback callback) {
        // Nothing is drawn for a null or finishing activity or a null medal, and the callback is
        // not run either.
        if (activity == null || activity.isFinishing() || medal == null) {
            return;
        }
        // The file is named only by the medal id, so sharing the same medal again overwrites the
        // earlier file.
        File file = new File(AppConstants.SHARE_IMAGE_DIR, "medal_" + medal.getMedalId() + ".png");
        Bitmap bitmap = drawMedal(medal);
        try {
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "save medal picture failed", e);
            Toast.makeText(activity, "生成分享图片失败，请稍后重试", Toast.LENGTH_SHORT).show();
            return;
        } finally {
            // This runs on both success and failure, so the pixels are freed before the dialog
            // opens; what gets shared is the PNG on disk.
            bitmap.recycle();
        }
        // The callback runs right after the dialog is shown, not after the user picks a target or
        // shares.
        new ShareDialog(activity, new TextShare().buildShareContent(file.getPath())).show();
        if (callback != null) {
            callback.execute();
        }
    }

    private static Bitmap drawMedal(Medal medal) {
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(0xFF, 0xF6, 0xE5));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.rgb(0xF0, 0xB4, 0x3C));
        // Text is centred on x = WIDTH / 2 = 360 by Align.CENTER; the circle, centred at y 240
        // with radius 140, reaches down to y 380, clear of the name's baseline at 480.
        canvas.drawCircle(WIDTH / 2f, 240, 140, paint);
        paint.setColor(Color.rgb(0x33, 0x33, 0x33));
        paint.setTextSize(48);
        canvas.drawText(nonNull(medal.getMedalName()), WIDTH / 2f, 480, paint);
        paint.setTextSize(30);
        paint.setColor(Color.rgb(0x88, 0x66, 0x33));
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(medal.getCreateTime()));
        // With rank 3 the line reads the rank phrase, a dot and the date; with rank 0 it is the
        // date alone.
        canvas.drawText(medal.getRank() > 0 ? "第" + medal.getRank() + "位获得 · " + date : date, WIDTH / 2f, 540, paint);
        paint.setColor(Color.rgb(0x66, 0x66, 0x66));
        // drawText does not wrap, so the intro and the text each stay on one line, and anything
        // wider than 720 pixels is cut off at the card's edge.
        canvas.drawText(nonNull(medal.getMedalIntro()), WIDTH / 2f, 640, paint);
        canvas.drawText(nonNull(medal.getMedalText()), WIDTH / 2f, 700, paint);
        return bitmap;
    }

    private static String nonNull(String s) {
        // Gives drawText an empty string for null, so a medal with missing text still draws.
        return TextUtils.isEmpty(s) ? "" : s;
    }
}
