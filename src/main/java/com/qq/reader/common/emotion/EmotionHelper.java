/*
 * Finds bracketed runs of one to four characters with one pattern and keeps only those that name a
 * system emoticon. Each one gets a DrawableSpan that draws the emoticon's oval in place of the
 * text. The code stays in the text, so copying or sending gives the codes, while length counting
 * treats each as one character.
 */
package com.qq.reader.common.emotion;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Shows emoticon codes in text as their pictures, and counts and inserts them. */
public class EmotionHelper {
    /**
     * Matches '[', then 1 to 4 characters that are not brackets, then ']'; e.g. "[微笑]" matches,
     * while "[[微笑]" matches only from the inner bracket.
     */
    private static final Pattern CODE = Pattern.compile("\\[[^\\[\\]]{1,4}\\]");

    /** The text with each known emoticon code drawn as its picture, as tall as the text. */
    public static SpannableString parseEmotion(Context context, CharSequence text, float textSize) {
        return parseEmotion(context, text, textSize, 1.0f, 0);
    }

    /**
     * The text with each known emoticon code drawn as its picture. The picture is textSize x scale
     * pixels; offsetY moves it down by that many pixels from centred on the text.
     */
    public static SpannableString parseEmotion(Context context, CharSequence text, float textSize, float scale, int offsetY) {
        // Null text gives an empty result instead of failing.
        SpannableString result = new SpannableString(text == null ? "" : text);
        // The size is rounded and kept at least 1, e.g. textSize 30 with scale 1.2 gives 36
        // pixels.
        int size = Math.max(1, Math.round(textSize * scale));
        Matcher m = CODE.matcher(result);
        while (m.find()) {
            Emoticon e = Emoticon.find(m.group());
            if (e != null) {
                DrawableSpan span = new DrawableSpan(e.getDrawable(size));
                span.offsetY = offsetY;
                result.setSpan(span, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return result;
    }

    /** The text's length with each known emoticon code counted as one character. */
    public static int getTextLength(CharSequence text) {
        if (text == null) {
            return 0;
        }
        int length = text.length();
        Matcher m = CODE.matcher(text);
        while (m.find()) {
            if (Emoticon.find(m.group()) != null) {
                // Each known code lowers the count by its length less one, e.g. "ab[微笑]" has 6
                // characters but counts as 3; unknown bracket runs count in full.
                length -= m.group().length() - 1;
            }
        }
        return length;
    }

    /** Puts the emoticon's code at the edit's cursor (over its selection), shown as its picture. */
    public static void insertEmoticon(Context context, EditText edit, Emoticon emoticon) {
        if (edit == null || emoticon == null) {
            return;
        }
        Editable editable = edit.getText();
        // Selection ends can be -1 when there is no cursor, or come in either order; min, max and
        // the clamp at 0 turn them into a valid range, so with no cursor the code goes at the
        // start.
        int start = Math.max(0, Math.min(edit.getSelectionStart(), edit.getSelectionEnd()));
        int end = Math.max(0, Math.max(edit.getSelectionStart(), edit.getSelectionEnd()));
        String code = emoticon.getCode();
        editable.replace(start, end, code);
        int size = Math.max(1, Math.round(edit.getTextSize()));
        editable.setSpan(new DrawableSpan(emoticon.getDrawable(size)), start, start + code.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The cursor moves past the inserted code, so repeated taps add emoticons in order.
        edit.setSelection(start + code.length());
    }

    /** Draws a picture in place of the text it spans, centred on the line. */
    public static class DrawableSpan extends ImageSpan {
        int offsetY = 0;

        public DrawableSpan(Drawable drawable) {
            super(drawable);
            if (drawable.getBounds().isEmpty()) {
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                         int bottom, Paint paint) {
            Drawable d = getDrawable();
            canvas.save();
            // Centres the picture between the line's top and bottom, then shifts it by offsetY,
            // e.g. top 0, bottom 40 and a 30-pixel picture give 5.
            int transY = top + (bottom - top - d.getBounds().height()) / 2 + offsetY;
            canvas.translate(x, transY);
            d.draw(canvas);
            canvas.restore();
        }
    }
}
