/*
 * Finds and taps things in an activity the way a user would, by what is drawn rather than by view
 * ids. draw renders the decor view into a bitmap through a Canvas subclass that records every
 * drawText and drawPosText string with its box. texts, await, shown and tap all go through that,
 * so tapping a label hits the middle of where it was drawn. find walks the view tree depth-first,
 * and inDialogs searches every showing dialog with it.
 */
package com.qq.reader.activity;

import static com.qq.reader.WaitFor.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

/**
 * The reader's window as the user sees it (drawn as the screen draws it), taps on it as a finger's,
 * and the views found on it and its dialogs.
 */
public final class ReaderScreen {
    private ReaderScreen() {
    }

    /** The window as a picture; texts, when given, gets each text the page draws with its box in the window. */
    static Bitmap draw(Activity a, Map<String, RectF> texts) {
        View decor = a.getWindow().getDecorView();
        // The bitmap takes the decor view's current size, so the window must already be laid out.
        // A width or height of 0 makes createBitmap throw.
        Bitmap b = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(b) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                super.drawText(text, x, y, paint);
                if (texts != null) {
                    // The box runs from the baseline plus ascent (negative, so above the baseline)
                    // to the baseline plus descent, as wide as the measured text. A later draw of
                    // the same string replaces the earlier box.
                    texts.put(text, new RectF(x, y + paint.ascent(), x + paint.measureText(text), y + paint.descent()));
                }
            }

            @Override
            public void drawPosText(String text, float[] pos, Paint paint) {
                super.drawPosText(text, pos, paint);
                if (texts != null && pos.length > 1) {
                    // pos holds x,y pairs per glyph, and the box's right edge is the last glyph's
                    // x, so that glyph's own width is left out. A pos shorter than one pair adds
                    // nothing.
                    texts.put(text, new RectF(pos[0], pos[1] + paint.ascent(), pos[pos.length - 2], pos[1] + paint.descent()));
                }
            }
        });
        return b;
    }

    static Map<String, RectF> texts(Activity a) {
        // LinkedHashMap keeps the drawing order, so await returns the first match drawn.
        Map<String, RectF> texts = new LinkedHashMap<>();
        draw(a, texts);
        return texts;
    }

    /** The first text the window shows that contains part, once it shows one. */
    static String await(Activity a, String part) throws InterruptedException {
        String[] found = new String[1];
        waitFor("the window to show \"" + part + "\"", () -> {
            for (String t : texts(a).keySet()) {
                if (t.contains(part)) {
                    found[0] = t;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The box of the text (a button's, a badge's) once the window shows it. */
    static RectF shown(Activity a, String text) throws InterruptedException {
        // The window is drawn once per wait check and again for the box. A text that disappears
        // between the two draws gives a null box.
        waitFor("the window to show \"" + text + "\"", () -> texts(a).containsKey(text));
        return texts(a).get(text);
    }

    /** Taps the middle of the text once the window shows it. */
    static void tap(Activity a, String text) throws InterruptedException {
        RectF box = shown(a, text);
        tap(a, box.centerX(), box.centerY());
    }

    /** The first view under v (v itself included) of the type that which accepts, or null. */
    public static <T extends View> T find(View v, Class<T> type, Predicate<T> which) {
        if (type.isInstance(v) && which.test(type.cast(v))) {
            return type.cast(v);
        }
        // Children are searched in index order, each subtree fully before the next, so the first
        // match in that depth-first order wins.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), type, which);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    /** The text under v that reads text, or null. */
    public static TextView find(View v, String text) {
        // contentEquals compares against any CharSequence, including styled text.
        return find(v, TextView.class, t -> text.contentEquals(t.getText()));
    }

    /** The item that reads text in a shown dialog, or null. */
    static TextView inDialogs(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // A dialog still in the shown list but no longer showing is skipped.
            TextView t = d.isShowing() ? find(d.getWindow().getDecorView(), text) : null;
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    static void tap(Activity a, float x, float y) {
        View decor = a.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap, not a drag. Idling the main
        // looper afterwards runs whatever the click posted.
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
