/*
 * Holds the layout values and owns the single PagePaint; text size, colour and typeface are pushed
 * into that paint whenever their setters run, while spacing, padding, size and background are only
 * stored and read back through getters.
 */
package com.qq.reader.readengine.config;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;

/**
 * How pages are laid out and painted: page size, margins, text size, line and paragraph spacing,
 * colours.
 */
public class ReaderSettings {
    private int pageWidth;
    private int pageHeight;
    private int paddingLeft;
    private int paddingRight;
    private int paddingTop;
    private int paddingBottom;
    private float textSize = 42f;
    private float lineSpacing = 0.5f;
    private float paragraphSpacing = 0.3f;
    private int textColor = Color.BLACK;
    private int backgroundColor = 0xFFF5EFDC;
    private Typeface typeface = Typeface.DEFAULT;
    /**
     * Built during field setup with this, so PagePaint must not read the settings in its
     * constructor; it only stores the reference.
     */
    private final PagePaint textPaint = new PagePaint(this);

    public ReaderSettings() {
        textPaint.setAntiAlias(true);
        // Puts the default size, colour and typeface into the paint before anyone draws with it.
        applyPaint();
    }

    /**
     * Only these three reach the paint; line spacing, paragraph spacing and background colour are
     * not paint state.
     */
    private void applyPaint() {
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        textPaint.setTypeface(typeface);
    }

    /** The whole view's size; the text area is that minus the paddings. */
    public void setSize(int width, int height) {
        this.pageWidth = width;
        this.pageHeight = height;
    }

    /**
     * Arguments go left, top, right, bottom, while the fields are declared left, right, top,
     * bottom.
     */
    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    public int getPageWidth() {
        return pageWidth;
    }

    public int getPageHeight() {
        return pageHeight;
    }

    public int getTextWidth() {
        // Never below 1: a 1080-wide page with paddings of 40 and 40 gives 1000, and paddings
        // wider than the page give 1, not zero or a negative.
        return Math.max(1, pageWidth - paddingLeft - paddingRight);
    }

    public int getTextHeight() {
        return Math.max(1, pageHeight - paddingTop - paddingBottom);
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        applyPaint();
    }

    public float getLineSpacing() {
        return lineSpacing;
    }

    public void setLineSpacing(float lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public float getParagraphSpacing() {
        return paragraphSpacing;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        applyPaint();
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        applyPaint();
    }

    public TextPaint getTextPaint() {
        return textPaint;
    }

    /** The same paint, with the page's draw size and treasure icon. */
    public PagePaint getPagePaint() {
        return textPaint;
    }

    /** Height of one text line including its spacing. */
    public float getLineHeight() {
        // ascent is negative, so descent minus ascent is the full glyph height; with h 50 and
        // lineSpacing 0.5 a line takes 75. It reads the paint, so it follows the last text size or
        // typeface set.
        float h = textPaint.descent() - textPaint.ascent();
        return h + h * lineSpacing;
    }
}
