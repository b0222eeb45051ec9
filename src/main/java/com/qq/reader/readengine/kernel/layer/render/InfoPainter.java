/*
 * Draws a centred book-info page on a canvas from an IBook. It uses one anti-aliased TextPaint
 * whose colours, typeface and size callers set beforehand.
 */
package com.qq.reader.readengine.kernel.layer.render;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.qq.reader.readengine.model.IBook;

/** Paints a page of book information: the title, and the author in the second colour below it. */
public class InfoPainter {
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private int color;
    private int altColor;

    public InfoPainter(Context context) {
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setAltColor(int altColor) {
        this.altColor = altColor;
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
    }

    public void setSize(int size) {
        // A zero or negative size is ignored, and the paint keeps its previous text size.
        if (size > 0) {
            paint.setTextSize(size);
        }
    }

    public void draw(int width, int height, Canvas canvas, IBook book) {
        if (book == null) {
            return;
        }
        // The title sits at one third of the height and the author two text sizes lower: for
        // height 900 and size 40, y is 300 and the author's baseline is 380.
        float y = height / 3f;
        paint.setColor(color);
        canvas.drawText(book.getBookShortName() == null ? "" : book.getBookShortName(), width / 2f, y, paint);
        if (book.getAuthor() != null) {
            paint.setColor(altColor);
            canvas.drawText(book.getAuthor(), width / 2f, y + paint.getTextSize() * 2, paint);
        }
    }
}
