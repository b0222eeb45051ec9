/*
 * Splits the current chapter's text model into laid-out PageBuffer pages and moves the reader
 * through them. It works in one of two ways. In page mode (viewMode 0x02), current is an entry of
 * pages. In the other modes, a PageWindow of line elements is scrolled and current is rebuilt from
 * it. Three synchronized lists hold the previous, current and following chapter's pages:
 * prepareForward and prepareBackward rotate them when a chapter is crossed, while a background
 * thread pre-paginates the next chapter into nextPages under lock. setSource and initPaint must
 * run before seekTo, which clears all state, paginates and picks the page.
 */
package com.qq.reader.readengine.kernel.pagination;

import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.readengine.fileparse.BookParser;
import com.qq.reader.readengine.kernel.Location;
import com.qq.reader.readengine.kernel.PageEvents;
import com.qq.reader.readengine.kernel.PagePosition;
import com.qq.reader.readengine.kernel.PageProgress;

import format.epub.common.text.model.TextModel;
import format.epub.paint.PaintArea;
import format.epub.paint.ZLPaintContext;
import format.epub.view.ContentElement;
import format.epub.view.ControlElement;
import format.epub.view.LineLocator;
import format.epub.view.PageCursor;
import format.epub.view.PageElement;
import format.epub.view.PageRenderer;
import format.epub.view.TextElement;
import format.epub.view.TextPosition;
import format.epub.view.TextViewContext;
import format.epub.view.TextWord;
import format.epub.view.ViewCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class PageNavigator extends PageEvents {

    private static final char[] SAMPLE_TEXT = "System developers have used modeling languages for decades to specify, visualize, construct, and document systems. The Unified Modeling Language (UML) is one of those languages. UML makes it possible for team members to collaborate by providing a common language that applies to a multitude of different systems. Essentially, it enables you to communicate solutions in a consistent, tool-supported language.".toCharArray();

    /**
     * Set only through setSource; most methods read chapter text, chapter index and neighbouring
     * chapters from it and assume it is non-null.
     */
    private EpubPageEngine source;

    private TextViewContext paintContext;
    /**
     * Position of current within pages; reset to 0 by clearPages and set again whenever a chapter
     * is crossed.
     */
    private int index;
    /**
     * Page on screen. Outside mode 0x02 a single PageBuffer is refilled in place by updateCurrent;
     * the scroll methods keep the height hidden below the window in its pageWidth and the height
     * hidden above it in pageHeight.
     */
    private PageBuffer current;
    /**
     * Page that was current before the last nextPage call; getDisplayPage returns it outside mode
     * 0x01.
     */
    private PageBuffer previous;
    private float offset;
    private int pageStart;
    /**
     * Pages of the chapter before the current one, kept so prepareBackward can reuse them without
     * paginating again.
     */
    private List<PageBuffer> prevPages = Collections.synchronizedList(new ArrayList<>());
    /**
     * Pages of the current chapter in reading order; seekTo, nextPage, prevPage and getPageInfo
     * index into it.
     */
    private List<PageBuffer> pages = Collections.synchronizedList(new ArrayList<>());
    /**
     * Pages of the following chapter, filled by the background pass or by prepareBackward; every
     * access to it is made while holding lock.
     */
    private List<PageBuffer> nextPages = Collections.synchronizedList(new ArrayList<>());

    private Lock lock = new ReentrantLock();
    // Counts chapter moves; a background pass started before the latest move is stale and skipped.
    private int pageLoads = 0;
    /**
     * Scrolling window over line elements; startIndex and endIndex mark the first and last element
     * on screen and are moved directly by the scroll methods.
     */
    private PageWindow buffer = new PageWindow();
    private final char[] charBuf = new char[512];
    private int charCount = 0;
    private TextModel textModel = null;

    private float lastOffset = -1;
    private PageRenderer renderer = new PageRenderer();

    @Override
    public void setSource(BookParser bookSource) {
        // A null source is ignored and the earlier one kept; anything other than an EpubPageEngine
        // fails the cast. The shared ViewCache is cleared only when a source is actually set.
        if (bookSource != null) {
            ViewCache.clear();
            source = (EpubPageEngine) bookSource;
        }
    }

    /**
     * Must run before startPaint, stopPaint, refresh or seekTo, which all use paintContext; the
     * renderer gets the same context, so page layout and the page height used for scrolling come
     * from one place.
     */
    public void initPaint(ZLPaintContext context) {
        PaintArea paintArea = new PaintArea(context.getWidth(), context.getHeight(), 0, context.getLeftMargin(), context.getRightMargin(), context.getTopMargin(), context.getBottomMargin());
        paintContext = new TextViewContext(paintArea);
        renderer.setContext(paintContext);
    }

    public void startPaint() {
        paintContext.startPaint();
    }

    public void stopPaint() {
        paintContext.stopPaint();
    }

    @Override
    public synchronized void refresh() {
        // Nothing happens before the first successful seekTo; otherwise cached views, scroll
        // offsets and paint state are dropped and the chapter is laid out again.
        if (current != null) {
            ViewCache.clear();
            resetOffsets();
            paintContext.reset();
            // The start cursor is read before seekTo clears current, so pagination restarts at the
            // same spot in the text.
            seekTo(current.getStartCursor());
        }
    }

    private void resetOffsets() {
        pageStart = 0;
        offset = 0;
        lastOffset = -1;
    }

    /**
     * Rebuilds the current chapter's pages and selects the one holding position. A page matches
     * when the position's paragraph lies between its start and end paragraphs. If that paragraph
     * is the page's last one and the element index is at or past the end element, the following
     * page is chosen instead, unless this is the last page. Example: page 3 ends at paragraph 7,
     * element 12, so position (7, 12) gives index 4. Returns false, with everything left cleared,
     * when there is no text or no page.
     */
    public boolean seekTo(PagePosition position) {
        clearPages();

        if (source == null || source.getCurrentTextLength() <= 0) return false;

        // Fills pages for the current chapter and queues the next chapter's background pass.
        prepareForward();

        int len = pages.size();
        int cid = position.getParagraphIndex();
        int cPos = position.getElementIndex();

        for (int i = 0; i < len; i++) {
            PageBuffer page = pages.get(i);
            if (cid < page.getStartCursor().getParagraphIndex()) continue;
            if (cid > page.getEndCursor().getParagraphIndex()) continue;
            if (cid != page.getEndCursor().getParagraphIndex()) {
                index = i;
                break;
            }

            index = (cPos >= page.getEndCursor().getElementIndex() && i < len - 1) ? i + 1 : i;
            break;
        }

        if (len > 0) {
            // In scroll mode the window receives the page elements before current is built from
            // it.
            if (viewMode == 0x01) buffer.distributePages(pages);

            updateCurrent();
            return true;
        }

        return false;
    }

    private void pushCurrent() {
        buffer.fillPage(current);
    }

    /**
     * Layout errors are printed and swallowed, so paginate still adds the failing page with
     * whatever layout it got.
     */
    private void paintPage(PageBuffer buffer, int percent) {
        try {
            renderer.layoutPage(buffer, percent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lays out the whole text model page after page into container. Each new page begins at the
     * previous page's end cursor when going forward, or its start cursor when going backward. The
     * loop stops at the first page for which isAtEnd or isAtStart holds. Backward pages are
     * inserted at the front so the list stays in reading order. The method is synchronized on this
     * object, the monitor the background pass also holds, so two passes never use the renderer at
     * once. percent goes to layoutPage unchanged; callers pass a chapter index.
     */
    private synchronized void paginate(TextModel textModel, List<PageBuffer> container, boolean forward, int percent) {
        try {
            // start with the first element
            final PageCursor nextCursor = new PageCursor(LineLocator.create(textModel, 0));

            // new page
            PageBuffer pageBuffer = new PageBuffer();

            // move cursor to beginning
            final PageCursor lineCursor = new PageCursor(LineLocator.create(textModel, nextCursor.getParagraphIndex()));
            lineCursor.moveTo(nextCursor.getElementIndex(), nextCursor.getCharIndex());

            // Forward pagination opens each page with resetRange on its cursor and backward
            // pagination with updateRange; later pages repeat the same choice.
            if (forward) pageBuffer.resetRange(lineCursor);
            else pageBuffer.updateRange(lineCursor);

            // Only the end or start checks below, or an exception caught at the bottom, end this
            // loop.
            for (int page = 0; page < Integer.MAX_VALUE; ++page) {
                // lay out the page
                paintPage(pageBuffer, percent);
                if (forward) container.add(pageBuffer);
                else container.add(0, pageBuffer);
                // move cursor backward/forward
                final PageBuffer newPageBuffer;
                if (forward) {
                    if (pageBuffer.isAtEnd()) return;
                    else {
                        newPageBuffer = new PageBuffer();
                        newPageBuffer.resetRange(pageBuffer.endCursor);
                    }
                } else {
                    if (pageBuffer.isAtStart()) return;
                    else {
                        newPageBuffer = new PageBuffer();
                        newPageBuffer.updateRange(pageBuffer.startCursor);
                    }
                }
                pageBuffer = newPageBuffer;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Outside mode 0x02, refills current with window elements from index 0 on until the summed
     * line heights reach the page height. The window end advances after each element that does not
     * yet fill the page, and non-line elements are kept but add no height. The overshoot is saved
     * in pageWidth: with a page height of 800 and 30-pixel lines, the 27th line brings the sum to
     * 810 and leaves 10. In mode 0x02 current is just the page at index, so pages must be
     * non-empty.
     */
    private void updateCurrent() {
        if (viewMode != 0x02) {
            if (current == null) current = new PageBuffer();
            current.pages.clear();
            current.pageWidth = 0;
            current.lineSpacing = 0;

            int pageHeight = paintContext.getPageHeight();
            float maxPageHeight = 0;

            for (int i = 0; i < buffer.getTotalPages(); ++i) {
                PageElement element = buffer.getPageAt(i);
                current.pages.add(element);
                if (element.isLine()) {
                    maxPageHeight += element.getTotalHeight();
                }
                if (maxPageHeight >= pageHeight) {
                    current.pageWidth = maxPageHeight - pageHeight;
                    break;
                }

                buffer.shiftEnd(0x00);

            }

            int size = current.pages.size();
            if (size > 0) {
                // The page's range runs from the first collected element's start to the last one's
                // end; with nothing collected the old cursors stay as they were.
                current.startCursor.set(current.pages.get(0).getStartCursor());
                current.endCursor.set(current.pages.get(size - 1).getEndCursor());
            }

            // A non-zero state is what isLayoutDone reports as finished layout.
            current.state = 0x01;

        } else current = pages.get(index);
    }

    @Override
    protected void setMode(int mode) {
        // The renderer reads the mode stored by the superclass, so it lays out pages for the same
        // mode the navigator works in.
        super.setMode(mode);
        renderer.setMode(viewMode);
    }

    /**
     * Drops every page, the window and the scroll offsets, and nulls current and previous, so
     * getCurrentPage returns null until the next successful seekTo.
     */
    public void clearPages() {
        index = 0;
        prevPages.clear();
        pages.clear();
        lock.lock();
        nextPages.clear();
        lock.unlock();


        buffer.reset();
        current = null;
        previous = null;
        resetOffsets();
    }

    public void clearPrevious() {
        previous = null;
    }

    public PageBuffer getCurrentPage() {
        return current;
    }

    public PageBuffer getDisplayPage() {
        // Continuous mode draws the page on screen; page mode returns the page left by the last
        // forward turn, which is null after clearPages or clearPrevious.
        return (viewMode == 0x01) ? current : previous;
    }

    // scrolls down
    @Override
    public int scrollDown(float height) {
        // remainHeight starts as height less the part of the last element already hidden below.
        // Each element pulled in at the end subtracts its height until the distance is covered or
        // the text ends. Example: height 50 with 20 hidden leaves 30; a next element of 40 gives
        // -10, so 10 stays hidden below. Returns 0x06 after moving and 0x03 when the window is
        // empty, or already at the end of text with nothing hidden.
        PageElement endElement = buffer.getEndPage();

        if (endElement != null && (!endElement.isEndOfText() || current.pageWidth != 0)) {
            float remainHeight = height - current.pageWidth;
            while (remainHeight > 0) {
                // At the end of text the remaining distance is dropped, so nothing is left hidden
                // below.
                if (endElement.isEndOfText()) {
                    float currentHeight = height - remainHeight;
                    remainHeight = 0;
                    break;
                }
                // shiftEnd fails when the window has no element past its end; the source then
                // moves to the next chapter, whose pages are appended so scrolling runs on across
                // the boundary.
                if (!buffer.shiftEnd(0x00)) {
                    if (source.hasNextChapter()) {
                        source.turnNextPage();
                        prepareForward();
                        buffer.appendPages(pages);
                    }
                }
                endElement = buffer.getEndPage();
                remainHeight -= endElement.getHeight();
            }

            current.pageWidth = Math.abs(remainHeight);
            int windowLookup = paintContext.getPageHeight();
            // remainAlign is the visible part of the last element; the lines above it must fill
            // the rest of the window height.
            float remainAlign = endElement.getHeight() - current.pageWidth;

            int newStartIndex = buffer.endIndex;
            float bufferHeight = 0;

            // process backward until remainHeight is satisfied
            for (int i = buffer.endIndex - 1; i >= 0; --i) {
                PageElement element = buffer.getPageAt(i);
                if (element.isLine()) {
                    bufferHeight += element.getHeight();

                    // Once the summed line heights reach that rest, the excess is hidden above the
                    // window and saved as pageHeight, and this line becomes the first on screen.
                    if (bufferHeight >= windowLookup - remainAlign) {
                        current.pageHeight = bufferHeight - (windowLookup - remainAlign);
                        newStartIndex = i;
                        break;
                    }
                }

                // newStartIndex follows every step, so non-line elements passed on the way back
                // are also inside the window.
                newStartIndex = i;
            }

            buffer.startIndex = newStartIndex;
            // With both window ends moved, pushCurrent lets the window refill current for the new
            // range.
            pushCurrent();
            return 0x06;
        } else {
            return 0x03;
        }
    }


    // scrolls up
    @Override
    public int scrollUp(float height) {
        // Mirror of scrollDown. The window moves up by height, pulling elements in at its start,
        // and pageHeight is the part of the first element hidden above. The previous chapter is
        // paginated and prepended when the window has nothing before its start. The lines below
        // the first element are then summed to fill the window, the excess becomes pageWidth, and
        // endIndex is set.
        PageElement startElement = buffer.getStartPage();
        if (startElement != null && (!startElement.getStartCursor().isStartOfText() || current.pageHeight != 0)) {
            float remainHeight = height - current.pageHeight;
            while (remainHeight > 0) {
                // At the very start of text the remaining distance is dropped, leaving nothing
                // hidden above.
                if (startElement.getStartCursor().isStartOfText()) {
                    float currentHeight = height - remainHeight;
                    remainHeight = 0;
                    break;
                }
                if (!buffer.shiftStart(0x01)) {
                    if (source.hasPrevChapter()) {
                        source.turnPrevPage();
                        prepareBackward();
                        buffer.prependPages(pages);
                    }
                }
                startElement = buffer.getStartPage();
                remainHeight -= startElement.getHeight();
            }

            current.pageHeight = Math.abs(remainHeight);
            int windowLookup = paintContext.getPageHeight();
            float remainAlign = startElement.getHeight() - current.pageHeight;
            float bufferHeight = 0;
            int newEndIndex = buffer.startIndex;

            // process forward until remainHeight is satisfied
            for (int i = buffer.startIndex + 1; i < buffer.getTotalPages(); i++) {
                PageElement element = buffer.getPageAt(i);
                if (element.isLine()) {
                    bufferHeight += element.getHeight();

                    if (bufferHeight >= windowLookup - remainAlign) {
                        current.pageWidth = bufferHeight - (windowLookup - remainAlign);
                        newEndIndex = i;
                        break;
                    }
                }

                newEndIndex = i;
            }

            // update endIndex
            buffer.endIndex = newEndIndex;
            pushCurrent();
            return 0x06;
        } else {
            return 0x03;
        }

    }

    /**
     * Starts a minimum-priority thread that paginates textModel into nextPages, passing chapter
     * index plus one as the percent argument. The token is compared only after the monitor is
     * held, so a thread that waited behind a chapter move exits without touching nextPages.
     */
    private void loadPagesAsync(final TextModel textModel) {
        final int load = ++pageLoads;
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                // Holding lock for the whole pass makes prepareForward, prepareBackward and
                // clearPages wait on nextPages until this chapter is fully paginated, so they
                // never read a partly filled list. The monitor is taken before the lock, in the
                // same order as prepareForward, so that the two never wait on each other.
                synchronized (PageNavigator.this) {
                    if (load != pageLoads) return;
                    lock.lock();
                    paginate(textModel, nextPages, true, source.getChapterIndex() + 1);
                    lock.unlock();
                }
            }
        });
        th.setPriority(Thread.MIN_PRIORITY);
        th.start();
    }

    // loads next chapter
    private synchronized void prepareForward() {
        // Runs after the source has moved to the next chapter. Bumping the token makes any pass
        // still waiting for the monitor give up. The pages being left become prevPages. The new
        // chapter's pages come from nextPages when the background pass already built them, else
        // they are paginated here while lock is held.
        pageLoads++;
        prevPages.clear();
        prevPages.addAll(pages);
        pages.clear();

        lock.lock();
        int len = nextPages.size();
        if (nextPages != null && len > 0) {
            pages.addAll(nextPages);
            nextPages.clear();
        } else if (source.getCurrentPage() != null) {
            paginate(source.getCurrentText(), pages, true, source.getChapterIndex());
        }
        lock.unlock();

        // With the new chapter in place, the chapter after it is queued for background pagination
        // if the source already has its text model.
        if (source != null && source.hasNextChapter() && source.getNextPage() != null && source.getNextPage().textModel != null) {
            loadPagesAsync(source.getNextPage().textModel);
        }
    }

    // loads previous chapter
    private synchronized void prepareBackward() {
        // Runs after the source has moved back a chapter. The pages being left become nextPages,
        // and the previous chapter's pages come from prevPages or are paginated here; no
        // background pass is started in this direction.
        pageLoads++;
        lock.lock();
        nextPages.clear();
        nextPages.addAll(pages);
        lock.unlock();

        pages.clear();
        int len = prevPages.size();
        if (prevPages != null && len > 0) {
            pages.addAll(prevPages);
            prevPages.clear();
        } else if (source.getCurrentPage() != null) {
            paginate(source.getCurrentText(), pages, true, source.getChapterIndex());
        }
    }

    @Override
    public int nextPage() {
        // Returns 0x00 for a page in the same chapter, 0x01 after moving to the first page of the
        // next chapter, and 0x03 when there is none. previous is updated before the check, so it
        // holds the old page even when no move happens.
        previous = current;
        if (index < pages.size() - 1) {
            current = pages.get(++index);
            return 0x00;
        } else if (source.hasNextChapter()) {
            index = 0;
            source.turnNextPage();
            prepareForward();
            if (pages.size() > 0) {
                current = pages.get(index);
                return 0x01;
            } else return 0x03;
        }
        return 0x03;
    }

    @Override
    public int prevPage() {
        // Returns 0, 1 or 3 as nextPage does; crossing back lands on the last page of the previous
        // chapter, and previous is left unchanged.
        final int size = pages.size();
        if (size <= 0) return 3;
        if (index > 0) {
            current = pages.get(--index);
            return 0x00;
        } else if (source.hasPrevChapter()) {
            index = 0;
            source.turnPrevPage();
            prepareBackward();

            final int l = pages.size();
            if (l > 0) {
                current = pages.get(index = l - 1);
                return 1;
            } else return 3;
        }
        return 3;
    }

    @Override
    public Location getStartPoint() {
        // Packs the chapter index and the start cursor's paragraph, element and char indexes into
        // one long. The inherited startLocation object is updated and returned, so every caller
        // shares one instance; before any page exists it comes back unchanged.
        if (current == null) return startLocation;

        PageCursor cursor = current.getStartCursor();
        final int cid = cursor.getParagraphIndex();
        final int charOffset = cursor.getElementIndex();
        final int wordOffset = cursor.getCharIndex();

        long position = DensityUtil.encodePosition(source.getChapterIndex(), cid, charOffset, wordOffset);
        startLocation.setPosition(position);
        return startLocation;
    }

    @Override
    public Location getEndPoint() {
        // Unlike getStartPoint, a new Location is built on each call; current must be non-null
        // here.
        Location location = new Location();

        PageCursor cursor = current.getEndCursor();
        final int cid = cursor.getParagraphIndex();
        final int charOffset = cursor.getElementIndex();
        final int wordOffset = cursor.getCharIndex();

        long position = DensityUtil.encodePosition(source.getChapterIndex(), cid, charOffset, wordOffset);
        location.setPosition(position);
        return location;
    }

    @Override
    public int getLastPageEnd() {
        // Paragraph where the current chapter's last page ends; pages must be non-empty.
        return pages.get(pages.size() - 1).getEndCursor().getParagraphIndex();
    }


    @Override
    public Double getReadPercent() {
        // Ratio of the text before the page start to the chapter total, with getTextLength(i) used
        // as the length up to and including paragraph i. Example: with 1000 in total, 200 before
        // the paragraph and element index 50, the result is 0.25. A zero total or any exception
        // leaves 0, and the result is capped at 1.
        if (current == null) return 0.0;
        PageCursor cursor = current.getStartCursor();
        final int cid = cursor.getParagraphIndex();
        final int charOffset = cursor.getElementIndex();
        double percent = 0;
        try {
            if (source.getCurrentText().getTextLength(source.getCurrentTextLength() - 1) != 0) {
                percent = (source.getCurrentText().getTextLength(cid - 1) + charOffset)
                        / ((double) source.getCurrentText().getTextLength(source.getCurrentTextLength() - 1));
            }
        } catch (Exception e) {
        }
        return percent > 1 ? 1 : percent;
    }

    @Override
    public PageProgress getPageInfo() {
        if (current == null) return null;
        // The page number is 1-based and counts pages of the current chapter only.
        pageProgress.setProgress(index + 1, pages.size());
        return pageProgress;
    }

    private static final int MAX_WORD_NUM = 20;
    private static final int MAX_LINE_NUM = 3;


    @Override
    public String getPageText() {
        // Builds a short excerpt from the top of the page: at most MAX_WORD_NUM words or
        // MAX_LINE_NUM sentences. It stops at the end of the text, or at a section end once
        // something is collected. Words collect in wordBuilder, move to sentenceBuilder at a
        // clause mark, and move into lineBuilder at a sentence end. Later paragraphs join the
        // collected text after a newline.
        PageCursor pageCursor = new PageCursor();
        pageCursor.set(current.startCursor);

        StringBuilder lineBuilder = new StringBuilder();
        StringBuilder sentenceBuilder = new StringBuilder();
        StringBuilder wordBuilder = new StringBuilder();

        // 标记是否处理了段落
        boolean isAnyParagraphEnd = false;

        // 最后一个完整句子结束时的单词数
        int isLastPageParagraphEnd = 0;
        // 单词总数
        int wordsCnt = 0;
        // 行数
        int linesCnt = 0;
        // 下一个word前面是否需要空格
        boolean needSpace = false;
        // word 结束标记
        char wordStopFlag;
        // the limits are checked again after every element
        outer:
        while (wordsCnt < MAX_WORD_NUM && linesCnt < MAX_LINE_NUM) {
            while (true) {
                if (!pageCursor.isEndOfParagraph()) {
                    final TextElement e = pageCursor.getElement();
                    if (e instanceof TextWord) {
                        final TextWord word = (TextWord) e;
                        if (needSpace) wordBuilder.append(" ");
                        wordBuilder.append(word.data, word.offset, word.length);
                        ++wordsCnt;
                        // The word's last character decides whether it closes a sentence or a
                        // clause; words ending otherwise stay pending in wordBuilder.
                        wordStopFlag = word.data[word.offset + word.length - 1];
                        needSpace = true;
                        switch (wordStopFlag) {
                            case '!':
                            case '?':
                            case '.': {
                                // A sentence end counts as one line, commits everything pending
                                // and records the word count reached so far.
                                ++linesCnt;
                                if (isAnyParagraphEnd) {
                                    isAnyParagraphEnd = false;
                                    lineBuilder.append("\n");
                                }

                                sentenceBuilder.append(wordBuilder);
                                wordBuilder.delete(0, wordBuilder.length());

                                lineBuilder.append(sentenceBuilder);
                                sentenceBuilder.delete(0, sentenceBuilder.length());

                                isLastPageParagraphEnd = wordsCnt;
                                break;
                            }
                            case ':':
                            case ',':
                            case ';':
                            case ')': {
                                sentenceBuilder.append(wordBuilder);
                                wordBuilder.delete(0, wordBuilder.length());

                                break;
                            }
                            default: {
                                break;
                            }
                        }
                    }
                    pageCursor.nextElement();
                    continue outer;
                }

                // When the cursor cannot move on to another paragraph, the excerpt ends.
                if (!(pageCursor.nextParagraph())) break outer;
                // The next paragraph is read unless text is already collected and it ends a
                // section. Before reading it, pending words are flushed as a line of their own,
                // and the text that follows is marked to start on a new line.
                if ((!(lineBuilder.length() > 0))
                        || !(pageCursor.getParagraphCursor().isEndOfSection())) {
                    if (wordBuilder.length() > 0) {
                        sentenceBuilder.append(wordBuilder);
                        wordBuilder.delete(0, wordBuilder.length());
                    }

                    if (sentenceBuilder.length() > 0) {
                        ++linesCnt;
                        if (isAnyParagraphEnd) {
                            lineBuilder.append("\n");
                        }

                        lineBuilder.append(sentenceBuilder);
                        sentenceBuilder.delete(0, sentenceBuilder.length());

                        isLastPageParagraphEnd = wordsCnt;
                    }

                    if (lineBuilder.length() > 0) {
                        isAnyParagraphEnd = true;
                    }
                    // Cleared so the first word of the new paragraph gets no leading space.
                    needSpace = false;
                } else {
                    break outer;
                }
            }
        }

        // If fewer than four words were committed at the last sentence end, the pending clause is
        // appended too, or the pending words when no clause is pending, so a page without an early
        // full sentence still yields text.
        if (isLastPageParagraphEnd < 4) {
            if (sentenceBuilder.length() == 0) {
                sentenceBuilder.append(wordBuilder);
            }

            if (isAnyParagraphEnd) {
                lineBuilder.append("\n");
            }

            lineBuilder.append(sentenceBuilder);
        }

        return lineBuilder.toString();
    }

    @Override
    public boolean isLayoutDone() {
        return current == null ? false : current.state != 0;
    }

    @Override
    public boolean isReady() {
        return source != null;
    }

    public long getTotalLength() {
        return source.getCharOffset();
    }

    @Override
    public Location seekToRatio(double ratio) {
        // Maps a ratio to a paragraph of the current chapter. 0 gives paragraph 0 and 1 gives the
        // last paragraph. Any other ratio scales getTotalLength to a character offset, finds its
        // paragraph and moves back with findPageStart. Example: ratio 0.5 of a total of 10000
        // looks up offset 5000. The element and char indexes of the result are 0.
        if (source.getCurrentText() == null) return new Location();
        long startcid = (long) (getTotalLength() * ratio);
        int index = (ratio == 0)
                ? 0
                : ((ratio == 1)
                ? new PageCursor(LineLocator.create(source.getCurrentText(), source.getCurrentTextLength() - 1)).getParagraphIndex()
                : findPageStart(source.getCurrentText(), source.getCurrentText().findParagraphIndex((int) startcid)));
        long position = DensityUtil.encodePosition(source.getChapterIndex(), index, 0, 0);
        Location location = new Location();
        location.setPosition(position);
        return location;
    }

    private int findPageStart(TextModel textModel, int textIndex) {
        // Walks back from textIndex to the nearest paragraph holding a word or content element. It
        // then steps further back over directly preceding paragraphs made of a single control
        // element, stopping before one whose kind is 0x04. Inputs of 0 or below give 0.
        boolean pageStarted = false;
        int pe = textIndex;
        while (!pageStarted && pe > 0) {
            final LineLocator le = LineLocator.create(textModel, pe);
            for (int i = 0; i < le.getElementCount(); ++i) {
                final TextElement e = le.getElement(i);
                if (e instanceof TextWord || e instanceof ContentElement) {
                    pageStarted = true;
                    break;
                }
            }

            if (!pageStarted) --pe;
            else {
                while (pe > 0) {
                    final LineLocator li = LineLocator.create(textModel, pe - 1);
                    if (li.getElementCount() != 1) break;
                    final TextElement elt = li.getElement(0);
                    if (!(elt instanceof ControlElement)) break;
                    if (li.getParagraph().getKind() == 0x04) break;
                    --pe;
                }
            }
        }

        return Math.max(pe, 0);
    }

    public int countCharsBetween(long pointA, long pointB) {
        // Counts characters from the start of pointA's paragraph to pointB's element. The result
        // is the text length of paragraphs A through B-1 plus the offset of B's element inside its
        // paragraph. Example: 100 characters before A, 340 before B and an element offset of 12
        // give 252. Without a text model the result is 0.
        int result = 0;

        final TextModel textModel = source.getCurrentText();
        if (textModel != null) {
            final int indexA = DensityUtil.getParagraphIndex(pointA);
            final int indexB = DensityUtil.getParagraphIndex(pointB);
            int lineTextLength;
            // For paragraph 0 nothing precedes A, so the whole prefix up to B counts.
            if (indexA > 0) {
                lineTextLength = textModel.getTextLength(indexB - 1) - textModel.getTextLength(indexA - 1);
            } else {
                lineTextLength = textModel.getTextLength(indexB - 1);
            }

            final LineLocator line = LineLocator.create(textModel, indexB);
            int posInLine = line != null && !line.isEmpty()
                    ? line.getTextOffset(DensityUtil.getElementIndex(pointB))
                    : 0;

            result = posInLine + lineTextLength;
        }

        return result;
    }

    public String getTextBetween(Location locationA, Location locationB) {
        // Unpacks paragraph, element and char indexes from both locations and lets a TextCollector
        // visit the range between them in the current chapter; the text it collected is returned.
        TextCollector solver = new TextCollector();
        solver.setSource(source);
        solver.visitRange(
                new TextPosition(DensityUtil.getParagraphIndex(locationA.getPosition()), DensityUtil.getElementIndex(locationA.getPosition()), DensityUtil.getCharIndex(locationA.getPosition())),
                new TextPosition(DensityUtil.getParagraphIndex(locationB.getPosition()), DensityUtil.getElementIndex(locationB.getPosition()), DensityUtil.getCharIndex(locationB.getPosition())));
        return solver.getText();
    }

    @Override
    public int computePercentBetween(final Location locationA, final Location locationB) {
        // The signs of the two comparePosition results pick the case: -1 when the second is
        // negative, 1 when both are positive, and 0 when the second is zero. Otherwise elements
        // are counted paragraph by paragraph from A's paragraph up to B's. The result is the
        // elements in paragraphs before the page end's paragraph, plus the end's element index, as
        // a rounded-up percentage of all counted elements past A's element index. Example:
        // paragraphs of 4, 6 and 8 elements, A at element 0, end at element 5 of the third:
        // ceil(1500/18) = 84.
        int scrollPercent = 0;
        int v1 = comparePosition(locationA);
        int v2 = comparePosition(locationB);

        if (v2 != 0) {
            if (v2 < 0) {
                scrollPercent = -1;
            } else if (v1 > 0) {
                scrollPercent = 1;
            } else {
                int totalLines = 0;
                int linesAfterA = 0;
                int linesBeforeB = scrollPercent;

                final Location end = getEndPoint();
                linesAfterA = locationA.getParagraphIndex();
                linesBeforeB = end.getParagraphIndex();

                final int end2 = locationB.getParagraphIndex();
                for (int i = linesAfterA; ; ) {
                    final LineLocator line = LineLocator.create(source.getCurrentText(), i);
                    totalLines += line.getElementCount();
                    if (i < linesBeforeB) scrollPercent += line.getElementCount();
                    ++i;
                    if (i < end2) continue;
                    break;
                }

                scrollPercent += end.getElementIndex();
                scrollPercent = (int) Math.ceil(scrollPercent * 100.f / (totalLines - locationA.getElementIndex()));
            }
        }

        return scrollPercent;
    }

    public Location toPosition(Location location) {
        return location;
    }
}
