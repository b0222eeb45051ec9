package com.qq.reader.module.readpage.readerui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixlefen.fangtang.R;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.module.readpage.readerui.common.TouchZones;
import com.qq.reader.module.readpage.readerui.layer.overlay.LayerManager;
import com.qq.reader.readengine.config.ReaderSettings;
import com.qq.reader.readengine.fileparse.BookParser;
import com.qq.reader.readengine.kernel.BookCore;
import com.qq.reader.readengine.kernel.Location;
import com.qq.reader.readengine.kernel.page.PageList;
import com.qq.reader.readengine.kernel.pagination.PagedBookCore;

import java.util.ArrayList;
import java.util.List;

/**
 * The reading area: holds the book core and the page view on top, turns pages on taps (right
 * third and lower middle forward, left third and upper middle back) and on calls, and tells its
 * listeners when the page changed.
 */
public class ReaderPageSwither extends FrameLayout {
    private final ReaderSettings settings = new ReaderSettings();
    private final LayerManager pageLayers = new LayerManager();
    private BookCore bookCore;
    private ReaderTextPageView topPage;
    private Handler handler;
    private AreaClickListener areaClickListener;
    private TurnPageListener turnPageListener;
    private final List<PageChangeListener> pageChangeListeners = new ArrayList<>();
    private int viewMode;
    private boolean paused;
    /** Auto-read turns a page every this many milliseconds. */
    private static final long AUTO_READ_INTERVAL = 15000;
    private boolean autoRead;
    private boolean autoReading;
    private final Runnable autoReadTurn = new Runnable() {
        @Override
        public void run() {
            if (!autoReading) {
                return;
            }
            if (nextPage()) {
                postDelayed(this, AUTO_READ_INTERVAL);
            } else {
                stopAutoRead(false);
            }
        }
    };

    public ReaderPageSwither(Context context) {
        this(context, null);
    }

    public ReaderPageSwither(Context context, AttributeSet attrs) {
        super(context, attrs);
        int side = getResources().getDimensionPixelSize(R.dimen.common_dp_20);
        settings.setPadding(side, getResources().getDimensionPixelSize(R.dimen.common_dp_40), side,
                getResources().getDimensionPixelSize(R.dimen.common_dp_30));
        settings.setTextSize(AppConfig.NightModeConfig.getTextSize(context));
        bookCore = newCore(false);
        setFactory(new ReaderPageFactory(context, null));
    }

    /** Told about taps on the page; true when the tap was handled there. */
    public interface AreaClickListener {
        boolean onAreaClick(View v, MotionEvent event);
    }

    /** Told when a turn was asked for: whether it moved, and the direction. */
    public interface TurnPageListener {
        default void onPageTurned(boolean forward, boolean moved) {
        }
    }

    /** Told when another page is shown. */
    public interface PageChangeListener {
        void onPageChanged(BookCore core);
    }

    public ReaderSettings getSettings() {
        return settings;
    }

    public void setFactory(ReaderPageFactory factory) {
        if (topPage != null) {
            removeView(topPage);
        }
        topPage = factory.createPageView(settings, pageLayers);
        topPage.setBookCore(bookCore);
        addView(topPage, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public BookCore getBookCore() {
        return bookCore;
    }

    public ReaderTextPageView getTopPage() {
        return topPage;
    }

    public LayerManager getPageLayers() {
        return pageLayers;
    }

    /** The layers over the pages start with none. */
    public void initPageLayers() {
        pageLayers.getLayers().clear();
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public Handler getHandler() {
        return handler;
    }

    /** 1 continuous scroll, 2 page by page. */
    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
    }

    public int getViewMode() {
        return viewMode;
    }

    public void setOnAreaClickListener(AreaClickListener l) {
        this.areaClickListener = l;
    }

    public void setTurnPageListener(TurnPageListener l) {
        this.turnPageListener = l;
    }

    public void setPageChangeListener(PageChangeListener l) {
        pageChangeListeners.add(l);
    }

    /** Opens the book through the core that pages its kind (epub by chapters, text by bytes). */
    public void setInput(BookParser input) {
        boolean paged = input != null && input.isPaged();
        if (paged != (bookCore instanceof PagedBookCore)) {
            bookCore = newCore(paged);
        }
        bookCore.setInput(input);
        topPage.setBookCore(bookCore);
        topPage.getmPageCache().clear();
    }

    private BookCore newCore(boolean paged) {
        BookCore core = paged ? new PagedBookCore(settings) : new BookCore(settings);
        core.addPageEventListener(page -> post(this::notifyPageChanged));
        return core;
    }

    /** Shows the book's text: at the place already jumped to, else at its start. */
    public void setText(BookParser input) {
        if (bookCore.getInput() != input) {
            setInput(input);
        }
        if (!bookCore.isBookLoaded()) {
            bookCore.openMark(null);
        }
        refresh();
    }

    public boolean jumpTo(Location location) {
        boolean r = bookCore.jumpTo(location);
        topPage.getmPageCache().clear();
        refresh();
        return r;
    }

    private void notifyPageChanged() {
        for (PageChangeListener l : pageChangeListeners) {
            l.onPageChanged(bookCore);
        }
    }

    public void refresh() {
        notifyPageChanged();
        topPage.invalidate();
    }

    /** Lays the shown page out again (after a setting changed) and draws it. */
    public void refreshPage() {
        topPage.getmPageCache().clear();
        bookCore.relayout();
        refresh();
    }

    public void resetPageLayout() {
        refreshPage();
    }

    public void relayout() {
        refreshPage();
    }

    public com.qq.reader.readengine.cache.PageCache getPageCache() {
        return topPage.getmPageCache();
    }

    public void clearCache() {
        topPage.getmPageCache().clear();
    }

    public void stopAnimation() {
        topPage.getAnimationProvider().stop();
        topPage.invalidate();
    }

    /** The reading text size in pixels; the page is laid out again with it. */
    public void setTextSize(float size) {
        if (size > 0 && size != settings.getTextSize()) {
            settings.setTextSize(size);
            topPage.applyPaint();
            refreshPage();
        }
    }

    /** Night mode: light text on a dark page; day mode the reverse. */
    public void setNightMode(boolean night) {
        settings.setTextColor(night ? 0xFF8A8A8A : 0xFF000000);
        settings.setBackgroundColor(night ? 0xFF1C1C1C : 0xFFF5EFDC);
        topPage.applyPaint();
        topPage.invalidate();
    }

    /** Moves to the place at fraction percent (0..1) of the book. */
    public void dragTo(float percent) {
        jumpTo(bookCore.getLocationByPercent(percent));
    }

    public void setAutoRead(boolean on) {
        autoRead = on;
        if (!on) {
            stopAutoRead(false);
        }
    }

    /** Turns a page by itself every AUTO_READ_INTERVAL ms until stopped or the book ends. */
    public void startAutoRead() {
        if (!autoRead || autoReading) {
            return;
        }
        autoReading = true;
        postDelayed(autoReadTurn, AUTO_READ_INTERVAL);
    }

    /** @param keepMode true leaves auto-read on, so it can start again */
    public void stopAutoRead(boolean keepMode) {
        autoReading = false;
        removeCallbacks(autoReadTurn);
        if (!keepMode) {
            autoRead = false;
        }
    }

    public boolean isAutoReading() {
        return autoReading;
    }

    public boolean isTurning() {
        return topPage.isAnimating();
    }

    private boolean turn(boolean forward) {
        PageList old = bookCore.getCurrentPage();
        boolean moved = forward ? bookCore.nextPage() : bookCore.prevPage();
        if (moved) {
            topPage.startTurnAnimation(old, forward);
            notifyPageChanged();
        }
        if (turnPageListener != null) {
            turnPageListener.onPageTurned(forward, moved);
        }
        return moved;
    }

    public boolean nextPage() {
        return turn(true);
    }

    public boolean prevPage() {
        return turn(false);
    }

    /** A tap that turns the page forward. */
    public boolean flipPage() {
        return nextPage();
    }

    /** Stops page turns by taps until resume. */
    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    /** True when the tap falls on a touch area of the page (an author head, a link). */
    public boolean dispatchClick(int x, int y) {
        return topPage.getTouchAreas().hits(x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(event);
        }
        if (areaClickListener != null) {
            areaClickListener.onAreaClick(this, event);
            return true;
        }
        if (paused) {
            return true;
        }
        switch (TouchZones.getZone(this, event.getX(), event.getY())) {
            case 0:
                nextPage();
                break;
            case 1:
                prevPage();
                break;
            default:
                break;
        }
        return true;
    }
}
