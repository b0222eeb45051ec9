package com.qq.reader.module.readpage.readerui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.view.View;

import com.qq.reader.module.readpage.readerui.common.TouchAreaList;
import com.qq.reader.module.readpage.readerui.layer.overlay.LayerManager;
import com.qq.reader.readengine.cache.PageCache;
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
    private final ReaderSettings settings;
    private final RendererRegistry registry;
    private final LayerManager layerManager;
    private final PageCache pageCache = new PageCache();
    private final AnimationProvider animationProvider = new AnimationProvider();
    private final ZLTextElementAreaArrayList elementAreas = new ZLTextElementAreaArrayList();
    private final TouchAreaList touchAreas = new TouchAreaList();
    private BookCore bookCore;
    private IBook book;
    private int bookSource;
    private int bookFormat;
    private boolean runInBackground;

    public ReaderTextPageView(Context context, ReaderSettings settings, LayerManager layerManager) {
        super(context);
        this.settings = settings;
        this.layerManager = layerManager;
        this.registry = new RendererRegistry(context, settings);
        applyPaint();
    }

    /** Hands the renderers the paint's current size, colour and face. */
    public void applyPaint() {
        registry.applyPaint(getContext(), settings.getTextPaint(), new RenderStyle());
        pageCache.clear();
    }

    public void setBookCore(BookCore core) {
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

    public TextPaint getPagePaint() {
        return settings.getTextPaint();
    }

    public ZLTextElementAreaArrayList getElementAreas() {
        return elementAreas;
    }

    public TouchAreaList getTouchAreas() {
        return touchAreas;
    }

    public boolean isPageReady() {
        return bookCore != null && bookCore.isBookLoaded();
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
        if (page == null || getWidth() <= 0 || getHeight() <= 0) {
            return null;
        }
        Bitmap b = pageCache.get(page.getStartPoint());
        if (b == null) {
            b = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            drawPage(new Canvas(b), page);
            pageCache.put(page.getStartPoint(), b);
        }
        return b;
    }

    /** Starts the slide from the page shown before a turn to the one shown now. */
    public void startTurnAnimation(PageList from, boolean forward) {
        if (runInBackground) {
            invalidate();
            return;
        }
        Bitmap a = getPageBitmap(from);
        Bitmap b = bookCore == null ? null : getPageBitmap(bookCore.getCurrentPage());
        animationProvider.start(a, b, forward);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (animationProvider.draw(canvas, getWidth())) {
            postInvalidateOnAnimation();
            return;
        }
        drawPage(canvas, bookCore == null ? null : bookCore.getCurrentPage());
    }

    private void drawPage(Canvas canvas, PageList page) {
        canvas.drawColor(settings.getBackgroundColor());
        if (page == null) {
            return;
        }
        elementAreas.clear();
        touchAreas.clear();
        TextPaint paint = settings.getTextPaint();
        float pl = settings.getPaddingLeft();
        float pt = settings.getPaddingTop();
        for (PageItem item : page.getItems()) {
            registry.draw(bookCore.getBook(), item, layerManager, paint, pl, pt, 0,
                    settings.getTextWidth(), settings.getTextHeight(), elementAreas, touchAreas, canvas, true);
        }
    }

    private static volatile boolean popupShowing;

    /** A popup over the page (a paragraph's comments) opened. */
    public static void onPopupShow() {
        popupShowing = true;
    }

    /** The popup over the page closed. */
    public static void onPopupDismiss() {
        popupShowing = false;
    }

    public static boolean isPopupShowing() {
        return popupShowing;
    }
}
