/*
 * A FrameLayout that owns one ReaderSettings, one LayerManager and a BookCore, and puts a single
 * ReaderTextPageView made by ReaderPageFactory over them; settings and core are shared by both, so
 * a setting change followed by refreshPage reaches the layout. Taps come in through onTouchEvent
 * and pass, in order, the treasure icon, the long press, an open selection, the middle listener,
 * the area listener and the pause flag before a zone turns a page through turn. turn moves the
 * core, starts the page's slide and tells the PageChangeListeners, and asks the TurnPageListener
 * to load on when it can't move. Auto-read reposts a Runnable on the view's own queue.
 */
package com.qq.reader.module.readpage.readerui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixlefen.fangtang.R;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.module.readpage.ReadPageLifecycle;
import com.qq.reader.module.readpage.readerui.common.TouchZones;
import com.qq.reader.module.readpage.readerui.layer.overlay.LayerManager;
import com.qq.reader.readengine.config.ReaderSettings;
import com.qq.reader.readengine.fileparse.BookParser;
import com.qq.reader.readengine.kernel.BookCore;
import com.qq.reader.readengine.kernel.Location;
import com.qq.reader.readengine.kernel.PageIndex;
import com.qq.reader.readengine.kernel.page.PageItem;
import com.qq.reader.readengine.kernel.page.PageList;
import com.qq.reader.readengine.kernel.pagination.PagedBookCore;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * The reading area: holds the book core and the page view on top, turns pages on taps (right
 * third and lower middle forward, left third and upper middle back) and on calls, and tells its
 * listeners when the page changed.
 */
public class ReaderPageSwither extends FrameLayout {
    /**
     * One settings object, given to the core through newCore and to the page view through the
     * factory, so both lay out and draw with the same values.
     */
    private final ReaderSettings settings = new ReaderSettings();
    /**
     * Also handed to the page view; initPageLayers empties its layer list.
     */
    private final LayerManager pageLayers = new LayerManager();
    private BookCore bookCore;
    private ReaderTextPageView topPage;
    private Handler handler;
    private AreaClickListener areaClickListener;
    private TurnPageListener turnPageListener;
    /**
     * Each setPageChangeListener call appends, so the same listener added twice is told twice.
     */
    private final List<PageChangeListener> pageChangeListeners = new ArrayList<>();
    private int viewMode;
    /**
     * Only blocks turns from taps at the end of onTouchEvent; nextPage and auto-read still turn.
     */
    private boolean paused;
    /** Auto-read turns a page every this many milliseconds. */
    private static final long AUTO_READ_INTERVAL = 15000;
    private boolean autoRead;
    private boolean autoReading;
    /**
     * Reposts itself after each turn that moved, giving one turn per interval; a turn that can't
     * move stops auto-read and clears the mode.
     */
    private final Runnable autoReadTurn = new Runnable() {
        @Override
        public void run() {
            // stopAutoRead sets this false as well as removing the callback, so a run that still
            // arrives does nothing.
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
        // Page padding: 20dp at both sides, 40dp at the top and 30dp at the bottom.
        int side = getResources().getDimensionPixelSize(R.dimen.common_dp_20);
        settings.setPadding(side, getResources().getDimensionPixelSize(R.dimen.common_dp_40), side,
                getResources().getDimensionPixelSize(R.dimen.common_dp_30));
        settings.setTextSize(AppConfig.NightModeConfig.getTextSize(context));
        // The core must exist before setFactory, which hands it to the new page view.
        bookCore = newCore(false);
        setFactory(new ReaderPageFactory(context, null));
    }

    /** Told about taps on the page; true when the tap was handled there. */
    public interface AreaClickListener {
        boolean onAreaClick(View v, MotionEvent event);
    }

    /**
     * Told when a turn was asked for: whether it moved, and the direction. A turn that can't move
     * (the end or start of what is loaded) asks the screen with action 3 to load on (next or
     * previous chapter, the book's end); the answer is 0 when nothing was done.
     */
    public interface TurnPageListener {
        default void onPageTurned(boolean forward, boolean moved) {
        }

        int onPageKeyPrevious(int action);

        int onPageKeyNext(int action, boolean direction);

        /** The page can't be laid out again from what is loaded: the book is to be read again. */
        void onRefreshRequest();
    }

    /** Told about a tap on the page's middle; true when it handled it. */
    public interface MiddleTouchListener {
        boolean onMiddleTouch(int eventType);
    }

    /** Action of a turn past what is loaded. */
    public static final int ACTION_LOAD_ON = 3;

    /** Told when another page is shown. */
    public interface PageChangeListener {
        void onPageChanged(BookCore core);
    }

    public ReaderSettings getSettings() {
        return settings;
    }

    public void setFactory(ReaderPageFactory factory) {
        // A new factory replaces the page view: the old one leaves the layout, and the new one
        // gets the same core, settings and layers.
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
        // The core is replaced only when the book's kind differs from the current core's kind;
        // handOver is asked of the old core with the new one before the input is set on the new.
        if (paged != (bookCore instanceof PagedBookCore)) {
            BookCore old = bookCore;
            bookCore = newCore(paged);
            old.handOver(bookCore);
        }
        bookCore.setInput(input);
        topPage.setBookCore(bookCore);
        // Pages drawn from the old input are dropped.
        topPage.getmPageCache().clear();
    }

    private BookCore newCore(boolean paged) {
        BookCore core = paged ? new PagedBookCore(settings) : new BookCore(settings);
        // Page events from the core post notifyPageChanged to this view's queue, so listeners run
        // on the UI thread after the current work.
        core.addPageEventListener(page -> post(this::notifyPageChanged));
        return core;
    }

    /**
     * Shows the book's text: at the place already jumped to, else at its start.
     * @throws UnsupportedEncodingException declared for callers that open a text in a charset of its own
     */
    public void setText(BookParser input) throws UnsupportedEncodingException {
        // The same input keeps the core and its place; openMark(null) then opens the book only
        // when nothing is loaded yet.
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
        if (bookCore.getPayPageKind() != 0) {
            setVisibility(VISIBLE);// the pay page is drawn here: a hidden page shows it
        }
        // Listeners hear of the page first, then the page view is redrawn.
        notifyPageChanged();
        topPage.invalidate();
    }

    /** Lays the shown page out again (after a setting changed) and draws it. */
    public void refreshPage() {
        // The cache is cleared before relayout, so no page drawn with the old settings is shown
        // again.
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
        // Non-positive or unchanged sizes do nothing; applyPaint comes before refreshPage so the
        // new layout measures with the new size.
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

    /**
     * Turning it on only sets the mode; startAutoRead starts the turns.
     */
    public void setAutoRead(boolean on) {
        autoRead = on;
        if (!on) {
            stopAutoRead(false);
        }
    }

    /** Turns auto-read on: a page by itself every AUTO_READ_INTERVAL ms until stopped or the book ends. */
    public void startAutoRead() {
        // A second start is ignored, so only one autoReadTurn is ever queued.
        if (autoReading) {
            return;
        }
        autoRead = true;
        autoReading = true;
        // The first turn comes a full interval after the start: 15 seconds.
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
        // The page before the turn, for the slide animation to draw from.
        PageList old = bookCore.getCurrentPage();
        // a pay page stands for its whole chapter: the text hidden beneath it does not turn
        boolean payPage = topPage.isPayPageShown();
        // With a pay page up the core is never asked to move, so moved is false and no slide
        // starts.
        boolean moved = !payPage && (forward ? bookCore.nextPage() : bookCore.prevPage());
        if (moved) {
            topPage.startTurnAnimation(old, forward);
            notifyPageChanged();
        }
        if (turnPageListener != null) {
            turnPageListener.onPageTurned(forward, moved);
            // Loading on is asked only when the core has a book loaded or a pay page is up, so a
            // turn before the book opens asks for nothing.
            if (!moved && (bookCore.isBookLoaded() || payPage)) {
                if (forward) {
                    turnPageListener.onPageKeyNext(ACTION_LOAD_ON, true);
                } else {
                    turnPageListener.onPageKeyPrevious(ACTION_LOAD_ON);
                }
            }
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

    /**
     * True when the tap falls on the pay page's button or a paragraph's comment badge (which act) or
     * a touch area of the page (an author head, a link: the page context sends its event).
     */
    public boolean dispatchClick(int x, int y) {
        return topPage.clickPayPage(x, y) || topPage.clickBadge(x, y) || topPage.clickTouchArea(x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The treasure icon sees every touch before anything else.
        if (topPage.getShownTreasure() != null && topPage.getShownTreasure().handleTouch(event)) {
            return true;// a tap on the treasure icon claims it
        }
        // Down remembers the point and schedules the long press; returning true keeps the rest of
        // the gesture coming here.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            pressX = event.getX();
            pressY = event.getY();
            longPressed = false;
            postDelayed(longPress, android.view.ViewConfiguration.getLongPressTimeout());
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            removeCallbacks(longPress);
            return true;
        }
        // Moves and other actions go to FrameLayout's own handling.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(event);
        }
        removeCallbacks(longPress);
        // The long press already selected a line, so its release does nothing more.
        if (longPressed) {
            return true;
        }
        // With a selection open, a tap only closes it and its menu.
        if (ReaderTextPageView.selectionMode != ReaderTextPageView.SELECTION_NONE) {
            dismissPopups(true);
            return true;
        }
        // The middle listener is asked only for zone 2 and keeps the tap only if it returns true;
        // otherwise the tap falls through.
        if (middleTouchListener != null && TouchZones.getZone(this, event.getX(), event.getY()) == 2
                && middleTouchListener.onMiddleTouch(MotionEvent.ACTION_UP)) {
            return true;
        }
        // When set, the area listener takes every remaining tap whatever it returns, so the zone
        // turns below run only without one.
        if (areaClickListener != null) {
            areaClickListener.onAreaClick(this, event);
            return true;
        }
        if (paused) {
            return true;
        }
        // Zone 0 turns forward and zone 1 back; any other zone, the middle included, does nothing.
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

    private MiddleTouchListener middleTouchListener;
    private float pressX;
    private float pressY;
    private boolean longPressed;
    /** A long press selects the line under the finger. */
    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            // Only the y of the press picks the line.
            PageItem item = topPage.itemAt(pressY);
            // Nothing is selected during a slide, and longPressed stays false so the release acts
            // as a tap.
            if (item != null && !topPage.isAnimating()) {
                longPressed = true;
                topPage.getSelectionHelper().select(item);
            }
        }
    };
    private ReadPageLifecycle readerEndPage;
    private boolean needRefresh;
    private boolean scrollTipPending;
    /**
     * Index 0 is for text books and 1 for paged ones, as getPageDecorator picks them.
     */
    private final PageDecorator[] decorators = {new PageDecorator(), new PageDecorator()};

    public void setOnMiddleTouchListener(MiddleTouchListener l) {
        this.middleTouchListener = l;
    }

    public ReaderPageContext getmPageContext() {
        return topPage.getPageContext();
    }

    /**
     * Shows a chapter's text (online books read one chapter file at a time).
     * @param updatePageIndex false stays at the place the core was moved to; true starts the text
     *                        again at the place it was opened at (its start for a new one)
     * @param clear           the drawn pages are dropped first
     */
    public void setText(BookParser input, boolean updatePageIndex, boolean clear) throws UnsupportedEncodingException {
        // The cache is cleared before the input changes, so no page of the old text stays.
        if (clear) {
            clearCache();
        }
        setVisibility(VISIBLE);
        if (bookCore.getInput() != input) {
            setInput(input);
        } else if (updatePageIndex) {
            // The same input with updatePageIndex is set on the core again, starting it at its
            // opening place; a new input goes through setInput and may switch cores.
            bookCore.setInput(input);
        }
        if (!bookCore.isBookLoaded()) {
            bookCore.openMark(null);
        }
        refresh();
    }

    /** Lays out the page at index (the current one for any index) and draws it. */
    public void refreshPage(PageIndex index) {
        refreshPage();
    }

    /** The paper (background) by its number in the settings; night mode keeps its own. */
    public void setPaperType(int paperType) {
        int[] papers = {0xFFF5EFDC, 0xFFFFFFFF, 0xFFE3EDCD, 0xFFFCE4EC, 0xFFDCE7F5};
        // floorMod keeps any number in range: 7 picks the third colour and -1 the last.
        settings.setBackgroundColor(papers[Math.floorMod(paperType, papers.length)]);
        // Paper is day mode: black text, with the decorators in the day grey.
        settings.setTextColor(0xFF000000);
        for (PageDecorator d : decorators) {
            d.setNightMode(false);
        }
        repaint();
    }

    /** The night theme by its number: text and page colours for reading in the dark. */
    public void applyTheme(int theme) {
        int[][] themes = {{0xFF8A8A8A, 0xFF1C1C1C}, {0xFF6F7A6A, 0xFF0F1A12}, {0xFF7D7468, 0xFF1F1A14}};
        // The same wrap as the papers: theme 4 picks the second pair, text colour then page
        // colour.
        int[] t = themes[Math.floorMod(theme, themes.length)];
        settings.setTextColor(t[0]);
        settings.setBackgroundColor(t[1]);
        for (PageDecorator d : decorators) {
            d.setNightMode(true);
        }
        repaint();
    }

    /** Takes the text size, spacing and colours of the reading settings given. */
    public void applyReadSetting(ReaderSettings s) {
        if (s == null) {
            return;
        }
        settings.setTextColor(s.getTextColor());
        settings.setBackgroundColor(s.getBackgroundColor());
        settings.setLineSpacing(s.getLineSpacing());
        // setTextSize lays out only when the size changed; the refreshPage after it lays out in
        // every case, so the new line spacing applies.
        setTextSize(s.getTextSize());
        refreshPage();
        repaint();
    }

    private void repaint() {
        // The end page, when set, takes the same colours as the text pages.
        if (readerEndPage != null) {
            readerEndPage.setTextColor(settings.getTextColor());
            readerEndPage.setBackgroundColor(settings.getBackgroundColor());
        }
        topPage.applyPaint();
        // Marks the page context stale, which needsRefresh reports.
        getmPageContext().setNeedsRefresh(true);
        topPage.invalidate();
    }

    /** The colours of the page's decorations for an epub (paged) or a text book. */
    public PageDecorator getPageDecorator(boolean paged) {
        PageDecorator d = decorators[paged ? 1 : 0];
        // Getting a decorator also makes it the page view's decorator.
        topPage.setDecorator(d);
        return d;
    }

    /** The text size follows the zoom slider (its value in pixels). */
    public void applyZoom(float sliderValue) {
        setTextSize(sliderValue);
    }

    /** Closes the selection and its menu; true when one was up. */
    public boolean dismissPopups(boolean clearSelection) {
        // Read before anything is hidden, so the result tells whether a selection or its menu was
        // up.
        boolean shown = ReaderTextPageView.selectionMode != ReaderTextPageView.SELECTION_NONE
                || topPage.getSelectionHelper().hasSelection();
        topPage.getSelectionHelper().hidePopup();
        if (clearSelection) {
            topPage.getSelectionHelper().clearSelection();
            // The selection mode is static on ReaderTextPageView, shared by all page views.
            ReaderTextPageView.cancelSelection();
        }
        return shown;
    }

    public void closePopups() {
        dismissPopups(true);
    }

    /** The screen goes to the background: auto-read waits, the slide and the selection end. */
    public void onActivityPause() {
        if (autoReading) {
            // keepMode true leaves the mode on, so auto-read can be started again later.
            stopAutoRead(true);
        }
        stopAnimation();
        if (readerEndPage != null) {
            readerEndPage.onPause();
        }
    }

    /** Before a jump: no slide, no selection, the drawn pages dropped. */
    public void resetState() {
        stopAnimation();
        dismissPopups(true);
        clearCache();
        // With the drawn pages gone, the page view is told to show its start page.
        topPage.showStartPage();
    }

    /** The menu opens over the page: auto-read waits, the selection's menu closes. */
    public void onMenuShown() {
        if (autoReading) {
            stopAutoRead(true);
        }
        dismissPopups(false);
    }

    /** Hides the page until a text is set again; a pay page drawn in its place stays shown. */
    public void hide(boolean hide) {
        // Hidden only when asked and no pay page is up: hide(true) over a pay page keeps the view
        // visible.
        setVisibility(hide && bookCore.getPayPageKind() == 0 ? INVISIBLE : VISIBLE);
    }

    /**
     * A message for the page: a Runnable in obj runs, 102 (a bookmark added) draws the page
     * again, any other lays it out again.
     */
    public void sendPageMessage(Message msg) {
        // A Runnable in obj wins over what; any what other than 102 lays the page out again.
        if (msg.obj instanceof Runnable) {
            ((Runnable) msg.obj).run();
        } else if (msg.what == 102) {
            refresh();
        } else {
            refreshPage();
        }
    }

    /** sendPageMessage on the page's thread, after what is queued. */
    public void postPageMessage(final Message msg) {
        // A copy from Message.obtain, so the caller may recycle or reuse its own message once this
        // returns.
        final Message copy = Message.obtain(msg);
        post(new Runnable() {
            @Override
            public void run() {
                sendPageMessage(copy);
            }
        });
    }

    /** A message for the layers over the page (their handler takes it). */
    public void sendReaderMessage(Message msg) {
        // Goes to the layers' handler, which handles it on that handler's thread.
        pageLayers.getHandler().sendMessage(msg);
    }

    /** The page is laid out again the next time the screen resumes. */
    public void setNeedRefresh(boolean need) {
        needRefresh = need;
    }

    /** Auto-read scrolls: the tip on how to stop it is shown once. */
    public boolean isScrollTipPending() {
        return scrollTipPending;
    }

    public void setScrollTipPending(boolean pending) {
        scrollTipPending = pending;
    }

    public void stopScroll() {
        stopAutoRead(true);
    }

    /** 2 while a turn back slides, 1 a turn forward, 0 still. */
    public int getScorllState() {
        // 0 when no slide runs; otherwise the direction of the slide picks 1 or 2.
        if (!topPage.isAnimating()) {
            return 0;
        }
        return topPage.isTurningForward() ? 1 : 2;
    }

    /** The screen's size or orientation changed: the pages are laid out for the new size. */
    public void resetLayout(boolean clear) {
        if (clear) {
            clearCache();
        }
        // The page view takes the new size first; an input that is set but not loaded asks the
        // listener for a reload instead of a layout.
        topPage.setSize(getWidth(), getHeight());
        if (bookCore.getInput() != null && !bookCore.isBookLoaded() && turnPageListener != null) {
            turnPageListener.onRefreshRequest();
            return;
        }
        refreshPage();
    }

    /** Read-aloud starts: the sentence read is marked and the page follows it. */
    public void enterSpeakMode() {
        // Auto-read stops with its mode cleared, and any selection closes, before the page starts
        // speaking.
        stopAutoRead(false);
        dismissPopups(true);
        topPage.setSpeaking(true);
    }

    public void exitSpeakMode() {
        topPage.setSpeaking(false);
    }

    /** The book's end page, told when the screen pauses. */
    public void setReaderEndpage(ReadPageLifecycle endPage) {
        this.readerEndPage = endPage;
    }
}
