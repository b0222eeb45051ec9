package com.qq.reader.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

/** The reader's window as the user sees it (drawn as the screen draws it) and taps on it as a finger's. */
final class ReaderScreen {
    private ReaderScreen() {
    }

    /** The window as a picture; texts, when given, gets each text the page draws with its box in the window. */
    static Bitmap draw(Activity a, Map<String, RectF> texts) {
        View decor = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(b) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                super.drawText(text, x, y, paint);
                if (texts != null) {
                    texts.put(text, new RectF(x, y + paint.ascent(), x + paint.measureText(text), y + paint.descent()));
                }
            }

            @Override
            public void drawPosText(String text, float[] pos, Paint paint) {
                super.drawPosText(text, pos, paint);
                if (texts != null && pos.length > 1) {
                    texts.put(text, new RectF(pos[0], pos[1] + paint.ascent(), pos[pos.length - 2], pos[1] + paint.descent()));
                }
            }
        });
        return b;
    }

    static Map<String, RectF> texts(Activity a) {
        Map<String, RectF> texts = new LinkedHashMap<>();
        draw(a, texts);
        return texts;
    }

    /** The first text the window shows that contains part, once it shows one (fails after 10 s). */
    static String await(Activity a, String part) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Map<String, RectF> texts = texts(a);
            for (String t : texts.keySet()) {
                if (t.contains(part)) {
                    return t;
                }
            }
            assertTrue("the window shows no \"" + part + "\" but " + texts.keySet(), System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** The box of the text (a button's, a badge's) once the window shows it (fails after 10 s). */
    static RectF shown(Activity a, String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        RectF box;
        while ((box = texts(a).get(text)) == null) {
            assertTrue("the window shows no \"" + text + "\" but " + texts(a).keySet(), System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return box;
    }

    /** Taps the middle of the text once the window shows it. */
    static void tap(Activity a, String text) throws InterruptedException {
        RectF box = shown(a, text);
        tap(a, box.centerX(), box.centerY());
    }

    static void tap(Activity a, float x, float y) {
        View decor = a.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
