/*
 * A TextPaint that also forwards the draw size to its ReaderSettings and holds at most one
 * treasure icon; ReaderSettings creates it and returns it from both getTextPaint and getPagePaint.
 */
package com.qq.reader.readengine.config;

import android.content.Context;
import android.text.TextPaint;

import com.qq.reader.view.TreasureIcon;

/**
 * The paint of the reading page: the text paint, the size the page is drawn at, and the treasure
 * icon shown in a chapter (tapped to claim the treasure).
 */
public class PagePaint extends TextPaint {
    private final ReaderSettings settings;
    private TreasureIcon treasure;

    public PagePaint(ReaderSettings settings) {
        this.settings = settings;
    }

    /** Draws and lays pages out at w by h (half the screen's width for two pages side by side). */
    public void setDrawSize(int w, int h) {
        // Writes through to the shared settings, so text width and height follow at once.
        settings.setSize(w, h);
    }

    /** Shows the icon of treasure treasureId in chapter chapterId; callback hears of the claim. */
    public void loadTreasure(Context context, int chapterId, int treasureId, TreasureIcon.TreasureCallback callback) {
        // Replaces any icon loaded before; clearTreasure drops it.
        treasure = new TreasureIcon(context, chapterId, treasureId);
        treasure.setCallback(callback);
    }

    public void clearTreasure() {
        treasure = null;
    }

    /** The treasure icon to draw, null when none. */
    public TreasureIcon getTreasure() {
        return treasure;
    }
}
