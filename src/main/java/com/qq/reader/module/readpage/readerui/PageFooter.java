/*
 * A View that draws three strings on one baseline: the read percentage on the left, the battery on
 * the right and footInfo in the middle. As a PageChangeListener it recomputes the percentage from
 * the BookCore on each page change and sets the header's title; update and setType rerun that for
 * the stored core. init must run before the reading time counts, and stopTimer freezes it.
 */
package com.qq.reader.module.readpage.readerui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.readengine.kernel.BookCore;
import com.qq.reader.view.PageHeader;

import java.util.Locale;

/**
 * The line under the page: how far the reader is in the book. Counts the time spent reading
 * since it was set up; keeps the header's title on the book's name.
 */
public class PageFooter extends View implements ReaderPageSwither.PageChangeListener {
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private BookCore bookCore;
    private PageHeader pageHeader;
    private long startTime;
    private String text = "";
    private String footInfo = "";
    private String battery = "";
    /**
     * -1 while the timer runs; otherwise the frozen reading time.
     */
    private long stoppedTime = -1;

    public PageFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(DensityUtil.dp2px(12));
        paint.setColor(0xFF888888);
    }

    public void init(Context context, int screenWidth, int screenHeight, BookCore core, PageHeader header, Handler handler) {
        this.bookCore = core;
        this.pageHeader = header;
        // elapsedRealtime counts from boot and ignores changes to the wall clock, so the reading
        // time can't jump when the user sets the time.
        this.startTime = SystemClock.elapsedRealtime();
    }

    /** Milliseconds since the footer was set up. */
    public long getReadingTime() {
        if (stoppedTime >= 0) {
            return stoppedTime;
        }
        // Before init startTime is 0, so the time reads 0.
        return startTime == 0 ? 0 : SystemClock.elapsedRealtime() - startTime;
    }

    /** Stops counting the reading time; getReadingTime keeps the time counted so far. */
    public void stopTimer() {
        // Once frozen, getReadingTime returns stoppedTime as is, so a second call keeps the first
        // value.
        stoppedTime = getReadingTime();
    }

    /** The battery charge as the system's battery broadcast gives it (level out of scale). */
    public void setBattery(int level, int scale) {
        // Integer percent: level 45 of scale 50 gives "90%"; a scale of 0 or less clears the text,
        // which onDraw then skips.
        battery = scale > 0 ? (level * 100 / scale) + "%" : "";
        invalidate();
    }

    /** Shows the place of the book's current page again. */
    public void update() {
        if (bookCore != null) {
            onPageChanged(bookCore);
        }
    }

    public String getText() {
        return text;
    }

    private int type;

    /** The kind of page the book core shows (its page type); the footer is drawn again for it. */
    public void setType(int type) {
        this.type = type;
        update();
    }

    public int getType() {
        return type;
    }

    /** The chapter title shown beside the percentage. */
    public void setmFootInfo(String info) {
        footInfo = info == null ? "" : info;
        invalidate();
    }

    @Override
    public void onPageChanged(BookCore core) {
        bookCore = core;
        // Locale.ROOT keeps the dot as the decimal mark: 0.1234 becomes "12.3%".
        text = String.format(Locale.ROOT, "%.1f%%", core.getReadPercent() * 100);
        if (pageHeader != null && core.getBook() != null) {
            pageHeader.setTitle(core.getBook().getBookShortName());
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Places the baseline so the text box, from ascent to descent, is centred in the view's
        // height.
        float y = getHeight() / 2f - (paint.ascent() + paint.descent()) / 2;
        canvas.drawText(text, getPaddingLeft() + DensityUtil.dp2px(20), y, paint);
        if (!battery.isEmpty()) {
            // Right-aligned by measuring the text, 20dp in from the right padding.
            canvas.drawText(battery, getWidth() - getPaddingRight() - DensityUtil.dp2px(20) - paint.measureText(battery), y, paint);
        }
        if (!footInfo.isEmpty()) {
            canvas.drawText(footInfo, getWidth() / 2f - paint.measureText(footInfo) / 2, y, paint);
        }
    }
}
