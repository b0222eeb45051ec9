/*
 * Measures single-character widths, reusing one cached width for wide characters.
 */
package com.qq.reader.readengine.layout;

import android.text.TextPaint;

public class CharWidthMeasurer {

    /** The cached width of a CJK char. */
    private float cachedCjkWidth;


    public float getCharWidth(char ch, TextPaint textPaint) {
        float charWidth;

        // Chars above 255, except curly quotes and the ellipsis, share the width of one CJK glyph;
        // others are measured one by one.
        if (ch > 255 && ch != '“' && ch != '”'
                && ch != '‘' && ch != '’'
                && ch != '…') {
            // Only cache CJK characters.
            if (cachedCjkWidth <= 0) {
                cachedCjkWidth = textPaint.measureText("中");
            }

            charWidth = cachedCjkWidth;
        } else {
            charWidth = textPaint.measureText(new char[]{ch}, 0, 1);
        }
        return charWidth;
    }

    public void resetCachedWidth(){
        // The cache ignores the paint passed in, so reset whenever that paint's size or font
        // changes.
        cachedCjkWidth = -1;
    }
}
