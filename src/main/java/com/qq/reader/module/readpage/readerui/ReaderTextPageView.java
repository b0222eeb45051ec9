/*
 * Renders the book core's current page onto a canvas and routes taps on what was drawn back to the
 * matching listener. onDraw either lets the AnimationProvider paint a turn frame from two page
 * bitmaps or calls drawPage. drawPage picks the pay page, a placeholder page chosen by pageKind,
 * or the text page with its marks, blocks, comment badges and treasure icon. Each part rebuilds
 * its hit boxes (elementAreas, touchAreas, badges, the pay buttons, shownTreasure) as it draws, so
 * the click methods match only what the latest drawPage call produced. Setters that change a
 * page's look clear pageCache, because bitmaps are reused by page start and would otherwise keep
 * the old look.
 */
package com.qq.reader.module.readpage.readerui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.view.View;

import com.ixlefen.fangtang.R;
import com.qq.reader.common.protocol.ReadOnline;
import com.qq.reader.module.readpage.business.paragraphcomment.callback.ParagraphCommentCallback;
import com.qq.reader.module.readpage.business.paragraphcomment.model.ParagraphComment;
import com.qq.reader.module.readpage.business.paragraphcomment.view.ParagraphCommentPopupWindow;
import com.qq.reader.module.readpage.business.paypage.PayPageManager;
import com.qq.reader.module.readpage.readerui.common.TouchAreaList;
import com.qq.reader.plugin.tts.model.TtsSentence;
import com.qq.reader.readengine.model.BookNote;
import com.qq.reader.module.readpage.readerui.layer.overlay.LayerManager;
import com.qq.reader.readengine.cache.PageCache;
import com.qq.reader.readengine.config.PagePaint;
import com.qq.reader.readengine.config.ReaderSettings;
import com.qq.reader.readengine.kernel.BookCore;
import com.qq.reader.readengine.kernel.layer.render.RenderStyle;
import com.qq.reader.readengine.kernel.layer.render.RendererRegistry;
import com.qq.reader.readengine.kernel.page.PageItem;
import com.qq.reader.readengine.kernel.page.PageList;
import com.qq.reader.readengine.turnpage.animation.AnimationProvider;

import com.qq.reader.readengine.model.IBook;
import format.epub.view.ZLTextElementAreaArrayList;

/**
 * Draws the book core's current page: the background, then each block of the page through the
 * renderer of its page type; a turn slides the old page out over the new one.
 */
public class ReaderTextPageView extends View {
    /**
     * Holds the page size, paddings, text area, paint and background colour that every drawing
     * step reads; setSize writes the size back into it.
     */
    private final ReaderSettings settings;
    /**
     * Draws each PageItem through the renderer for its page type and receives the current paint
     * through applyPaint.
     */
    private final RendererRegistry registry;
    private final LayerManager layerManager;
    /**
     * Page bitmaps keyed by the page's start point, filled by getPageBitmap for the turn animation
     * and cleared whenever something that changes a page's look is set.
     */
    private final PageCache pageCache = new PageCache();
    private final AnimationProvider animationProvider = new AnimationProvider();
    /**
     * Filled by the renderers during drawPage and emptied at the start of each drawPage, so it
     * only ever describes the last page drawn.
     */
    private final ZLTextElementAreaArrayList elementAreas = new ZLTextElementAreaArrayList();
    /**
     * Tap targets the renderers register while drawing; clickTouchArea searches them, and drawPage
     * empties them first.
     */
    private final TouchAreaList touchAreas = new TouchAreaList();
    private BookCore bookCore;
    private IBook book;
    private int bookSource;
    private int bookFormat;
    /**
     * When true, startTurnAnimation only redraws, and setRunInBackground stops any running slide.
     */
    private boolean runInBackground;
    private final ReaderPageContext pageContext = new ReaderPageContext(this);
    private final NoteLayer noteLayer = new NoteLayer();
    private final SelectionHelper selectionHelper = new SelectionHelper(this);
    private final TtsModeController ttsModeController = new TtsModeController(this);
    private final PageLoader pageLoader = new PageLoader(this);
    private final PageInfoView infoView = new PageInfoView(this);
    /**
     * Only its colour is used, for the note underlines in drawMarks.
     */
    private PageDecorator decorator = new PageDecorator();
    /**
     * Shared by the marks and the pay buttons; its colour is set right before each rectangle is
     * drawn.
     */
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** What the page shows: the book's text (PayPageManager.NORMAL) or a page of the pay flow. */
    private int pageKind = PayPageManager.NORMAL;
    private boolean endPageAd;
    private int noteDisplayMode;
    /**
     * Set by startTurnAnimation, unless it returns early because the screen is in the background.
     */
    private boolean turningForward;
    /** The pay page's buttons as last drawn (empty when not drawn). */
    private final Rect payButton = new Rect();
    /**
     * Stays empty unless drawPayPage decided a charge button is shown, so clickPayPage cannot hit
     * it otherwise.
     */
    private final Rect chargeButton = new Rect();
    /** The pay info's other buttons as last drawn: action id to place. */
    private final java.util.Map<Integer, Rect> actionButtons = new java.util.LinkedHashMap<Integer, Rect>();
    /** The chapter whose paragraph comment counts are held: paragraph end offset to count. */
    private int paragraphChapter = -1;
    /**
     * Keyed by a paragraph's end offset, matching the end position of the page item that ends that
     * paragraph.
     */
    private final java.util.Map<Long, Integer> paragraphCounts = new java.util.HashMap<Long, Integer>();
    /** The count badges as last drawn, each with its paragraph's end offset. */
    private final java.util.Map<com.qq.reader.view.NoteCountBadge, Long> badges =
            new java.util.LinkedHashMap<com.qq.reader.view.NoteCountBadge, Long>();

    public ReaderTextPageView(Context context, ReaderSettings settings, LayerManager layerManager) {
        super(context);
        this.settings = settings;
        this.layerManager = layerManager;
        this.registry = new RendererRegistry(context, settings);
        // Runs last, so the renderers have the paint before the first draw.
        applyPaint();
    }

    /** Hands the renderers the paint's current size, colour and face. */
    public void applyPaint() {
        // A fresh RenderStyle is passed on every call; the cache is then cleared because cached
        // bitmaps were drawn with the old paint.
        registry.applyPaint(getContext(), settings.getTextPaint(), new RenderStyle());
        pageCache.clear();
    }

    public void setBookCore(BookCore core) {
        // Neither clears the cache nor redraws; the next draw or turn picks up the new core.
        this.bookCore = core;
    }

    /**
     * The open book, where it comes from (0 a local file, 1 online) and its format; kept for the
     * pages drawn for the book beside its text (pay page, end page).
     */
    public void setBook(IBook book, int source, int format) {
        this.book = book;
        this.bookSource = source;
        this.bookFormat = format;
        invalidate();
    }

    public PageCache getmPageCache() {
        return pageCache;
    }

    public AnimationProvider getAnimationProvider() {
        return animationProvider;
    }

    public PagePaint getPagePaint() {
        return settings.getPagePaint();
    }

    public ZLTextElementAreaArrayList getElementAreas() {
        return elementAreas;
    }

    public boolean isPageReady() {
        return bookCore != null && bookCore.isBookLoaded();
    }

    /** The direction of the last turn's slide. */
    public boolean isTurningForward() {
        return turningForward;
    }

    public boolean isAnimating() {
        return animationProvider.isRunning();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setSize(w, h);
    }

    /** Lays the pages out for a page of w by h pixels (when it differs from the present size). */
    public void setSize(int w, int h) {
        // Zero sizes are ignored because the view is not laid out yet, and an equal size skips the
        // costly relayout; for example, going from 1080 by 1920 to 1920 by 1080 stores the new
        // size, drops all cached bitmaps and re-lays out the book.
        if (w > 0 && h > 0 && (w != settings.getPageWidth() || h != settings.getPageHeight())) {
            settings.setSize(w, h);
            pageCache.clear();
            if (bookCore != null) {
                bookCore.relayout();
            }
        }
    }

    /** True when the pages were laid out for another size than the view has now. */
    public boolean needsRelayout() {
        // Compares the view's real size with the size stored in settings, which setSize only
        // updates for positive sizes.
        return getWidth() > 0 && getHeight() > 0
                && (getWidth() != settings.getPageWidth() || getHeight() != settings.getPageHeight());
    }

    /** While the screen is in the background, turns show the new page without the slide. */
    public void setRunInBackground(boolean background) {
        runInBackground = background;
        if (background) {
            animationProvider.stop();
        }
    }

    /** The page as a picture (cached by its start). */
    public Bitmap getPageBitmap(PageList page) {
        // No bitmap without a page or before the view has a size, since createBitmap needs
        // positive dimensions.
        if (page == null || getWidth() <= 0 || getHeight() <= 0) {
            return null;
        }
        // Two pages with the same start point share one bitmap, so any look change must clear the
        // cache before this lookup is trusted.
        Bitmap b = pageCache.get(page.getStartPoint());
        if (b == null) {
            // Full view size, background included, so the bitmap can stand in for the whole screen
            // during the slide.
            b = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            drawPage(new Canvas(b), page);
            pageCache.put(page.getStartPoint(), b);
        }
        return b;
    }

    /** Starts the slide from the page shown before a turn to the one shown now. */
    public void startTurnAnimation(PageList from, boolean forward) {
        // In the background the new page appears at the next draw without a slide, and
        // turningForward is left unchanged.
        if (runInBackground) {
            invalidate();
            return;
        }
        turningForward = forward;
        Bitmap a = getPageBitmap(from);
        // The second bitmap is the core's current page, so the caller must have advanced the core
        // before calling.
        Bitmap b = bookCore == null ? null : getPageBitmap(bookCore.getCurrentPage());
        animationProvider.start(a, b, forward);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // While the provider reports a frame drawn, another frame is requested and the live page
        // is not drawn under it.
        if (animationProvider.draw(canvas, getWidth())) {
            postInvalidateOnAnimation();
            return;
        }
        drawPage(canvas, bookCore == null ? null : bookCore.getCurrentPage());
    }

    private void drawPage(Canvas canvas, PageList page) {
        // The background goes down first because the pay page, placeholder pages and text all draw
        // over it.
        canvas.drawColor(settings.getBackgroundColor());
        elementAreas.clear();
        touchAreas.clear();
        // The core's pay page wins over everything, even when there is no current page.
        if (isPayPageShown()) {
            drawPayPage(canvas, settings.getTextPaint());
            return;
        }
        if (page == null) {
            return;
        }
        TextPaint paint = settings.getTextPaint();
        float pl = settings.getPaddingLeft();
        float pt = settings.getPaddingTop();
        // The placeholder pages replace the text entirely, so no marks, badges or treasure are
        // drawn on them.
        if (pageKind != PayPageManager.NORMAL) {
            drawKindPage(canvas, paint);
            return;
        }
        // Highlights go down before the blocks so the text is drawn on top of them.
        drawMarks(canvas, page, pl, pt);
        for (PageItem item : page.getItems()) {
            // Each block's renderer also records its element areas and touch areas into the two
            // lists cleared above.
            registry.draw(bookCore.getBook(), item, layerManager, paint, pl, pt, 0,
                    settings.getTextWidth(), settings.getTextHeight(), elementAreas, touchAreas, canvas, true);
        }
        // Badges and the treasure icon come after the text so they sit on top of it.
        drawBadges(canvas, page, pl, pt);
        drawTreasure(canvas, page, pl, pt);
    }

    /** The chapter's paragraph comment counts, as ParagraphNoteInfoTask answers them ({cid, offset, count}). */
    public void setParagraphComments(int chapter, org.json.JSONArray paragraphs) {
        // The chapter is stored even when the array is null, which leaves the counts empty;
        // entries for other chapters are skipped, so for chapter 12 with {cid 12, offset 3456,
        // count 7} and {cid 13, offset 90, count 2} only 3456 maps to 7.
        paragraphChapter = chapter;
        paragraphCounts.clear();
        for (int i = 0; paragraphs != null && i < paragraphs.length(); i++) {
            org.json.JSONObject p = paragraphs.optJSONObject(i);
            if (p.optInt("cid") == chapter) {
                paragraphCounts.put(p.optLong("offset"), p.optInt("count"));
            }
        }
        // Cached page bitmaps were drawn with the old badges, so they are dropped before the
        // redraw.
        pageCache.clear();
        invalidate();
    }

    /** A count badge beside the last line of each paragraph of the page that has comments. */
    private void drawBadges(Canvas canvas, PageList page, float pl, float pt) {
        badges.clear();
        IBook shown = bookCore.getBook();
        // Counts only apply while the book's current chapter is the one they were loaded for.
        if (shown == null || shown.getCurIndex() != paragraphChapter) {
            return;
        }
        for (PageItem item : page.getItems()) {
            // Only a block that ends a paragraph can carry a badge, looked up by that block's end
            // position.
            Integer count = item.getPageContext().isParagraphEnd()
                    ? paragraphCounts.get(item.getPageContext().getEndPosition()) : null;
            if (count == null) {
                continue;
            }
            format.epub.view.TextLineArea line = new format.epub.view.TextLineArea();
            // The badge's box runs from the right edge of the text column to the view's right
            // edge, at the block's height.
            line.left = pl + settings.getTextWidth();
            line.top = pt + item.getPageContext().getTop();
            line.right = getWidth();
            line.bottom = line.top + item.getPageContext().getHeight();
            com.qq.reader.view.NoteCountBadge badge = new com.qq.reader.view.NoteCountBadge(getContext(), line, line, 3);
            badge.setCount(count);
            badge.updateBounds(line, 0);
            badge.draw(canvas, 0, 0, 0, getWidth());
            // Each badge is kept with its paragraph's end offset so clickBadge can open the
            // comments for the right paragraph.
            badges.put(badge, item.getPageContext().getEndPosition());
        }
    }

    /** A tap on a touch area the page drew (the author's head): the page context sends its event. */
    boolean clickTouchArea(int x, int y) {
        com.qq.reader.module.readpage.readerui.common.TouchArea area = touchAreas.find(x, y);
        if (area != null && area.getEvent() != null) {
            pageContext.sendEvent(ReaderPageContext.EVENT_PAGE_PAINT_CONTEXT_ONCLICK, area.getEvent());
        }
        // Returns true for any area holding the point, even one without an event, so such a tap is
        // still consumed.
        return area != null;
    }

    /**
     * A tap on a paragraph's count badge opens that paragraph's comments: a comment posted there joins
     * the page's notes and the badge's count; the input bar opens the editor. False off the badges.
     * The badges' boxes are widened (NoteCountBadge.containsPoint) and overlap on neighbouring lines:
     * of those holding the tap, the nearest one is tapped.
     */
    boolean clickBadge(int x, int y) {
        // For example, with badges centred at y 400 and y 440 that both contain a tap at y 425,
        // the distances are 25 and 15, so the second badge is chosen.
        java.util.Map.Entry<com.qq.reader.view.NoteCountBadge, Long> nearest = null;
        for (java.util.Map.Entry<com.qq.reader.view.NoteCountBadge, Long> b : badges.entrySet()) {
            if (b.getKey().containsPoint(x, y) && (nearest == null
                    || Math.abs(b.getKey().getBounds().centerY() - y) < Math.abs(nearest.getKey().getBounds().centerY() - y))) {
                nearest = b;
            }
        }
        // The popup needs an Activity, so with any other context the tap is left unhandled.
        if (nearest == null || !(getContext() instanceof android.app.Activity)) {
            return false;
        }
        // These are copied into finals so the callbacks below keep this tap's book, chapter and
        // offset even if the view's fields change later.
        final long bid = bookCore.getBook().getBookNetId();
        final int chapter = paragraphChapter;
        final long offset = nearest.getValue();
        final ParagraphCommentPopupWindow popup = new ParagraphCommentPopupWindow(
                (android.app.Activity) getContext(), this, bid, 0L, chapter, (int) offset, false);
        popup.setParagraphCommentListener(new ParagraphCommentCallback() {
            @Override
            public void onCommentAdded(ParagraphComment comment) {
            }

            @Override
            public void onNoteChanged(BookNote note) {
                noteLayer.add(note);
                // Private notes add no count, and the chapter check keeps a late callback from
                // bumping counts that were since reloaded for another chapter; an offset with no
                // count starts at 0 and becomes 1.
                if (!note.isPrivate() && chapter == paragraphChapter) {
                    paragraphCounts.put(offset, paragraphCounts.getOrDefault(offset, 0) + 1);
                }
                // The badge's new count only appears once cached bitmaps are dropped and the page
                // is redrawn.
                pageCache.clear();
                invalidate();
            }

            @Override
            public void onInputClick() {
                android.os.Bundle args = new android.os.Bundle();
                // The arguments carry the same book, chapter and paragraph end offset that the
                // popup was opened with.
                args.putInt("_key", 1);
                args.putLong("bookrealid", bid);
                args.putInt("cid", chapter);
                args.putInt("end_offset", (int) offset);
                popup.doFunction(args);
            }
        });
        popup.updateArrow();
        return true;
    }

    /** The treasure icon drawn on the shown page, null when none is (taps on it go to the icon). */
    private com.qq.reader.view.TreasureIcon shownTreasure;

    public com.qq.reader.view.TreasureIcon getShownTreasure() {
        return shownTreasure;
    }

    /** The treasure of the shown chapter (PagePaint.loadTreasure), beside the page's first paragraph. */
    private void drawTreasure(Canvas canvas, PageList page, float pl, float pt) {
        com.qq.reader.view.TreasureIcon treasure = getPagePaint().getTreasure();
        IBook book = getBook();
        shownTreasure = null;
        // Nothing is drawn when the icon's owner is not the shown chapter or the page has no
        // blocks; shownTreasure stays null, so taps do not go to the icon.
        if (treasure == null || book == null || !treasure.isOwner(book.getCurIndex()) || page.getItemCount() == 0) {
            return;
        }
        com.qq.reader.readengine.kernel.PageContext first = page.getItem(0).getPageContext();
        float top = pt + first.getTop();
        // Uses the first block's bottom when it has a height, else the bottom of the whole text
        // area.
        float bottom = first.getHeight() > 0 ? top + first.getHeight() : pt + settings.getTextHeight();
        treasure.layoutIcon(new format.epub.view.ParagraphBounds(pl, top, pl + settings.getTextWidth(), bottom), 0);
        treasure.drawIcon(canvas);
        // Set only after drawing, so getShownTreasure returns an icon only while it is actually on
        // the page.
        shownTreasure = treasure;
    }

    private static volatile boolean popupShowing;

    /** The popup over the page closed. */
    public static void onPopupDismiss() {
        popupShowing = false;
    }

    public static final int SELECTION_NONE = 0;
    /** 0 nothing selected, 1 a selection with its menu up, 2 a selection without its menu. */
    public static volatile int selectionMode = SELECTION_NONE;

    /** Forgets that a selection is made (the page's selection is cleared by its helper). */
    public static void cancelSelection() {
        selectionMode = SELECTION_NONE;
    }

    public ReaderPageContext getPageContext() {
        return pageContext;
    }

    public NoteLayer getNoteLayer() {
        return noteLayer;
    }

    public SelectionHelper getSelectionHelper() {
        return selectionHelper;
    }

    /** The book of the shown text. */
    IBook getBook() {
        return bookCore == null ? null : bookCore.getBook();
    }

    public TtsModeController getTtsModeController() {
        return ttsModeController;
    }

    public PageLoader getPageLoader() {
        return pageLoader;
    }

    public PageInfoView getInfoView() {
        return infoView;
    }

    void setDecorator(PageDecorator decorator) {
        this.decorator = decorator;
        invalidate();
    }

    public boolean isSpeaking() {
        return ttsModeController.isSpeaking();
    }

    void setSpeaking(boolean speaking) {
        ttsModeController.setSpeaking(speaking);
    }

    /** The reader's notes as the screen shows them (mode 0 hides them); redraws the page. */
    public void setNotes(IBook book, int source, int displayMode) {
        // Overwrites the book and source that setBook stored.
        this.book = book;
        this.bookSource = source;
        this.noteDisplayMode = displayMode;
        // Any mode other than 0 shows the notes; cached bitmaps are then dropped because they hold
        // the old underlines.
        noteLayer.setNoteVisible(displayMode != 0);
        pageCache.clear();
        invalidate();
    }

    private void showKind(int kind) {
        // Every show method goes through here, so the bitmaps drawn for the previous kind are
        // always dropped.
        pageKind = kind;
        pageCache.clear();
        invalidate();
    }

    /** The book's text again. */
    public void showStartPage() {
        showKind(PayPageManager.NORMAL);
    }

    /** The chapter's head while it loads. */
    public void showHeadPage() {
        // Each of these sets one pageKind code that kindTitle turns into the centred title.
        showKind(1000);
    }

    public void showSubscribePage() {
        showKind(1001);
    }

    public void showEndPage(boolean showAd) {
        endPageAd = showAd;
        showKind(1003);
    }

    public void showContinuePage() {
        showKind(1004);
    }

    public void showCancelPage() {
        showKind(1005);
    }

    /**
     * This code has no case in kindTitle, so the page shows only the book's name with an empty
     * title.
     */
    public void showShenSuanZiPage() {
        showKind(1006);
    }

    public boolean isEndPage() {
        // The code set by showEndPage.
        return pageKind == 1003;
    }

    /** A page of the pay flow (not the text, not the book's end). */
    public boolean isPayPage() {
        // For example, NORMAL and the end page give false, while the code set by showSubscribePage
        // gives true.
        return pageKind != PayPageManager.NORMAL && !isEndPage();
    }

    /** The pay page's data changed: it is drawn again. */
    public void refreshPayPage() {
        // The text page is not redrawn here; only the pay page or a placeholder page is.
        if (pageKind != PayPageManager.NORMAL || isPayPageShown()) {
            invalidate();
        }
    }

    private String kindTitle() {
        switch (pageKind) {
            case 1000:
                // A negative progress means no percentage is known, so the title omits it; a
                // progress of 42 adds 42 and a percent sign.
                int p = pageLoader.getDownloadProgress();
                return p >= 0 ? "正在加载 " + p + "%" : "正在加载";
            case 1001:
                return "本章需要订阅";
            case 1003:
                return "全书完";
            case 1004:
                return "继续阅读";
            case 1005:
                return "已取消";
            default:
                return "";
        }
    }

    private void drawKindPage(Canvas canvas, TextPaint paint) {
        String title = kindTitle();
        if (book != null) {
            String name = book.getBookShortName();
            if (name != null) {
                // The baseline sits one text size below the top padding, so the name's glyphs
                // start at the padding.
                canvas.drawText(name, settings.getPaddingLeft(), settings.getPaddingTop() + paint.getTextSize(), paint);
            }
        }
        // Centred across the view's width, with the baseline at half the view's height.
        canvas.drawText(title, (getWidth() - paint.measureText(title)) / 2, getHeight() / 2f, paint);
    }

    /** The book core shows a pay page (BookCore.showPayPage) in place of the chapter's pages. */
    boolean isPayPageShown() {
        // Both the pay page kind and the page type must say so before the pay page replaces the
        // chapter's pages.
        return bookCore != null && bookCore.getPayPageKind() != 0 && bookCore.getPageType() != PayPageManager.NORMAL;
    }

    /** The pay page: chapter, price and balance, the server's message, the tip and the button (beside a charge button). */
    private void drawPayPage(Canvas canvas, TextPaint paint) {
        PayPageManager.PayInfo info = bookCore.getPayPageManager().getPayInfo();
        ReadOnline.ReadOnlineResult r = info.getReadOnlineResult();
        float x = settings.getPaddingLeft();
        // With no button text, the price is shown on the button instead.
        String text = info.getButtonText().isEmpty() ? info.getPrice() : info.getButtonText();
        // The charge layout applies only for pay page kind 4 when the button reads one of the two
        // charge strings.
        boolean charge = bookCore.getPayPageKind() == 4 && (text.equals(getContext().getString(R.string.paypage_charge))
                || text.equals(getContext().getString(R.string.paypage_charge_subscription)));
        // From a quarter of the height, or higher (and closer) where the rows would reach the
        // reading-time line (ReadTimeReporter) above the footer: lines from the title to the last
        // button's top, the button's height below that.
        int rows = r == null ? 0 : (r.getActions().size() + 1) / 2;
        // With a server result and 3 actions this is 3 plus 4 plus 1.5, or 8.5 line heights;
        // without a result it is 1 plus 2.5 with a charge button, or 1 plus 1 otherwise.
        float lines = (r == null ? 1 : 3) + (rows > 0 ? 4 + 1.5f * (rows - 1) : charge ? 2.5f : 1);
        // Lowest top a button can have: the text area's bottom, less 30dp of room above the footer
        // and one button height.
        float bottom = settings.getPaddingTop() + settings.getTextHeight()
                - getResources().getDimensionPixelSize(R.dimen.common_dp_30) - buttonHeight(paint);
        // Lines are at most twice the text size, and shrink so that all the rows fit between the
        // title's first line and that bottom.
        float line = Math.min(paint.getTextSize() * 2,
                (bottom - settings.getPaddingTop() - paint.getTextSize()) / lines);
        // Starts at a quarter of the view's height unless the rows would pass the bottom; in that
        // case it starts exactly high enough to end there.
        float y = Math.min(getHeight() / 4f, bottom - lines * line);
        canvas.drawText(info.getChapterName(), x, y, paint);
        if (r != null) {
            // Each text row moves down one line height before it is drawn.
            canvas.drawText("价格：" + r.getDiscountPrice() + "  余额：" + r.getBalance(), x, y += line, paint);
            canvas.drawText(r.getMessage(), x, y += line, paint);
        }
        canvas.drawText(info.getChapterPickFlag(), x, y += line, paint);
        // Both boxes are emptied first, so a button not drawn this time cannot take taps from a
        // previous layout.
        payButton.setEmpty();
        chargeButton.setEmpty();
        if (charge) {
            // The charge button goes 2.5 lines down; the pay button then reads the pay chapter
            // string and goes one line down, above it.
            drawButton(canvas, paint, chargeButton, text, y + line * 2.5f);
            text = getContext().getString(R.string.paypage_pay_chapter);
        }
        // An empty text leaves payButton empty, so clickPayPage ignores taps there.
        if (!text.isEmpty()) {
            drawButton(canvas, paint, payButton, text, y + line);
        }
        actionButtons.clear();
        if (r != null) {
            // Two to a row below the buttons above.
            int i = 0;
            // Each action button gets half the text column's width.
            int half = settings.getTextWidth() / 2;
            for (java.util.Map.Entry<Integer, String> a : r.getActions().entrySet()) {
                Rect button = new Rect();
                int left = settings.getPaddingLeft() + (i % 2) * half;
                // A left button spans from the left padding to 4 pixels short of the middle, and a
                // right button spans from 4 pixels past the middle to the column's right edge,
                // leaving an 8 pixel gap; row n starts 4 plus 1.5 times n lines below y.
                drawButton(canvas, paint, button, a.getValue(), left + (i % 2) * 4, left + half - (1 - i % 2) * 4,
                        y + line * (4 + 1.5f * (i / 2)));
                actionButtons.put(a.getKey(), button);
                i++;
            }
        }
    }

    /** A pay page button's height: that drawn, and that the page's rows leave room for. */
    private static float buttonHeight(TextPaint paint) {
        // This one value sizes every button and also the space drawPayPage reserves above the
        // footer, so changing it moves both together.
        return paint.getTextSize() * 2.5f;
    }

    private void drawButton(Canvas canvas, TextPaint paint, Rect button, String text, float top) {
        drawButton(canvas, paint, button, text, settings.getPaddingLeft(), settings.getPaddingLeft() + settings.getTextWidth(), top);
    }

    private void drawButton(Canvas canvas, TextPaint paint, Rect button, String text, int left, int right, float top) {
        // The top and bottom are truncated to whole pixels, and clickPayPage tests taps against
        // these same boxes.
        button.set(left, (int) top, right, (int) (top + buttonHeight(paint)));
        markPaint.setColor(0x33888888);
        canvas.drawRect(button, markPaint);
        // Centred horizontally by the measured width; the baseline sits a third of the text size
        // below the box's centre, which centres the glyphs roughly.
        canvas.drawText(text, button.exactCenterX() - paint.measureText(text) / 2,
                button.exactCenterY() + paint.getTextSize() / 3, paint);
    }

    /**
     * A tap at x, y on the pay page's button: the listener's action for the page's kind (login,
     * retry, buy, VIP; the charge button charges, the pay info's other buttons their action). False
     * off the buttons.
     */
    boolean clickPayPage(int x, int y) {
        PayPageManager.PayPageListener l = bookCore == null ? null : bookCore.getPayPageManager().getPayPageListener();
        // Without a listener, or while the pay page is not shown, taps on stale button boxes are
        // ignored.
        if (l == null || !isPayPageShown()) {
            return false;
        }
        // The charge button is checked first, then the action buttons, and the pay button last.
        if (chargeButton.contains(x, y)) {
            l.onChargeClick();
            return true;
        }
        for (java.util.Map.Entry<Integer, Rect> a : actionButtons.entrySet()) {
            if (a.getValue().contains(x, y)) {
                l.handlePayAction(a.getKey());
                return true;
            }
        }
        if (!payButton.contains(x, y)) {
            return false;
        }
        // The pay page kind picks the action: 2 calls onLoginClick, 3 onPayClick, 4 onOrderClick
        // and 5 onOpenVipClick.
        switch (bookCore.getPayPageKind()) {
            case 2:
                l.onLoginClick();
                return true;
            case 3:
                l.onPayClick();
                return true;
            case 4:
                // Before the chapter's pay info is there the tap buys nothing.
                if (bookCore.getPayPageManager().getPayInfo().getReadOnlineResult() != null) {
                    l.onOrderClick();
                }
                return true;
            case 5:
                l.onOpenVipClick();
                return true;
            default:
                // An unknown kind leaves the tap unhandled even though it fell on the button.
                return false;
        }
    }

    /** Marks under the page's lines: the notes (underlined), the selection and the sentence read aloud. */
    private void drawMarks(Canvas canvas, PageList page, float pl, float pt) {
        TtsSentence sentence = ttsModeController.getSentence();
        java.util.List<BookNote> notes = noteLayer.getShownNotes();
        for (PageItem item : page.getItems()) {
            long s = item.getPageContext().getStartPosition();
            long e = item.getPageContext().getEndPosition();
            float top = pt + item.getPageContext().getTop();
            float bottom = top + item.getPageContext().getHeight();
            float right = pl + settings.getTextWidth();
            // Ranges are half-open: a block from 100 to 200 overlaps a selection from 150 to 300,
            // but not one from 200 to 300, since 200 > 200 is false.
            if (selectionHelper.hasSelection() && s < selectionHelper.getEnd() && e > selectionHelper.getStart()) {
                markPaint.setColor(0x553399FF);
                canvas.drawRect(pl, top, right, bottom, markPaint);
            }
            // The spoken sentence's whole overlapping block is tinted with its own colour.
            if (sentence != null && s < sentence.getEndOffset() && e > sentence.getStartOffset()) {
                markPaint.setColor(0x4400AA00);
                canvas.drawRect(pl, top, right, bottom, markPaint);
            }
            if (noteLayer.isShown()) {
                for (BookNote n : notes) {
                    if (s < n.getEndOffset() && e > n.getStartOffset()) {
                        markPaint.setColor(decorator.getColor());
                        // Notes get a 2 pixel bar along the block's bottom instead of a fill;
                        // overlapping notes redraw the same bar.
                        canvas.drawRect(pl, bottom - 2, right, bottom, markPaint);
                    }
                }
            }
        }
    }

    /** The block of the shown page at y, or null. */
    PageItem itemAt(float y) {
        PageList page = bookCore == null ? null : bookCore.getCurrentPage();
        // On placeholder pages there are no blocks to hit, so null is returned even when the core
        // has a page.
        if (page == null || pageKind != PayPageManager.NORMAL) {
            return null;
        }
        float pt = settings.getPaddingTop();
        for (PageItem item : page.getItems()) {
            float top = pt + item.getPageContext().getTop();
            // The top is included and the bottom excluded, so a y on the boundary between two
            // blocks belongs to the lower one.
            if (y >= top && y < top + item.getPageContext().getHeight()) {
                return item;
            }
        }
        return null;
    }

    /** The voice read past the shown page: the next page comes. */
    void followSentence(TtsSentence s) {
        PageList page = bookCore == null ? null : bookCore.getCurrentPage();
        // Turns only when the sentence starts at or past the page's end and the core could move
        // on; the cache is then cleared, but the view does not request a redraw here.
        if (page != null && s.getStartOffset() >= page.getEndPoint() && bookCore.nextPage()) {
            pageCache.clear();
        }
    }
}
