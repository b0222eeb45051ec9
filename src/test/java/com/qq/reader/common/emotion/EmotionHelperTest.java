/*
 * Checks that EmotionHelper turns a known emoticon code into one drawable span and counts it as
 * one character, while an unknown bracketed word stays plain text.
 */
package com.qq.reader.common.emotion;

import static org.junit.Assert.assertEquals;

import android.text.SpannableString;

import com.qq.reader.ReaderApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An emoticon code shows as one picture and counts as one character (the book list's length
 * limits rest on this); a bracketed word that is no emoticon stays text.
 */
@RunWith(RobolectricTestRunner.class)
public class EmotionHelperTest {

    @Test
    public void emoticonIsOnePictureAndOneCharacter() {
        String text = "好书[微笑]![书名]";
        SpannableString shown = EmotionHelper.parseEmotion(ReaderApplication.getApplicationImp(), text, 30f);
        EmotionHelper.DrawableSpan[] spans = shown.getSpans(0, shown.length(), EmotionHelper.DrawableSpan.class);
        assertEquals(1, spans.length);
        assertEquals(2, shown.getSpanStart(spans[0]));
        // The text has 11 chars. [微笑] spans 4 but counts as 1, so the count is 11 - 3 = 8, while
        // [书名] counts at its full 4.
        assertEquals(text.length() - 3, EmotionHelper.getTextLength(text));
    }
}
