/*
 * Holds one ARGB colour, grey by default, which setNightMode switches between a darker night grey
 * and the day grey.
 */
package com.qq.reader.module.readpage.readerui;

/** The colour of what is drawn on a page beside the text (clock, special pages' lines), day or night. */
public class PageDecorator {
    private int color = 0xFF888888;

    public void setNightMode(boolean night) {
        color = night ? 0xFF5A5A5A : 0xFF888888;
    }

    public int getColor() {
        return color;
    }
}
