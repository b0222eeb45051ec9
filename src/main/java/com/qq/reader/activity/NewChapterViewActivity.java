/*
 * Shows the open book's table of contents and a second tab with its bookmarks, then returns the
 * picked row to the caller. onCreate reads a TabViewBookInfo and an optional OnlineTag, and
 * isOnline then chooses between two loaders. A local book takes its chapters from MarkManager or
 * MarkDao and polls through mHandler while parsing is still running. A server book uses
 * OnlineChapter2, which reports back through handleMessageImp. Both tabs share one ListView and
 * one empty view, and showTab swaps their adapter and text. onRowClick turns the picked row into a
 * result Intent and finishes the screen.
 */
package com.qq.reader.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlefen.fangtang.R;
import com.qq.reader.common.db.handle.MarkDao;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.framework.mark.UserMark;
import com.qq.reader.module.bookchapter.MarkListAdapter;
import com.qq.reader.module.bookchapter.MarkManager;
import com.qq.reader.module.bookchapter.local.MarkChapterAdapter;
import com.qq.reader.module.bookchapter.online.OnlineChapter2;
import com.qq.reader.module.bookchapter.online.OnlineChapterAdapter;
import com.qq.reader.module.bookchapter.online.OnlineChapterResult;

import java.io.Serializable;
import java.util.List;

/**
 * The table of contents of the open book, with a tab of its bookmarks. A local book's chapters
 * are the marks that {@link MarkManager} parsed from the file (kept by {@link MarkDao}); a server
 * book's chapters are loaded with {@link OnlineChapter2}. A tapped row ends the screen with
 * RESULT_OK: a local book returns "resultBookmark" (the offset) and "resultChapterFree", a server
 * book returns its "resultOnlinetag" pointed at the chapter.
 */
public class NewChapterViewActivity extends ReaderBaseActivity {
    /** How often the list looks again while the chapter marks are still being parsed. */
    private static final int MSG_PARSE_POLL = 1;
    /**
     * With a 500 ms delay, a parse that takes 3 seconds is checked about six times before the
     * chapters appear.
     */
    private static final long PARSE_POLL_DELAY = 500L;

    /** The book the list is for, as the reader hands it in ("resultBook"). */
    public static class TabViewBookInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        /** 0 a book on the device, 1 a book read from the server. */
        public final int bookSource;
        public final long bookNetId;
        public final String bookPath;
        public final String bookName;
        public final int encoding;
        public final int fileCount;
        public final boolean flag;
        /** 1 a text book, 2 an epub. */
        public final int bookFormat;

        public TabViewBookInfo(int bookSource, long bookNetId, String bookPath, String bookName, int encoding,
                int fileCount, boolean flag, int bookFormat) {
            this.bookSource = bookSource;
            this.bookNetId = bookNetId;
            this.bookPath = bookPath;
            this.bookName = bookName;
            this.encoding = encoding;
            this.fileCount = fileCount;
            this.flag = flag;
            this.bookFormat = bookFormat;
        }
    }

    private TabViewBookInfo bookInfo;
    private OnlineTag onlineTag;
    /**
     * Byte offset where the reader stands, used to highlight the current chapter; -1 when the
     * caller passed none.
     */
    private long markPosition = -1;
    private OnlineChapter2 chapterLoader;

    private ListView listView;
    private TextView emptyView;
    private TextView chapterTab;
    private TextView bookmarkTab;
    private MarkListAdapter chapterAdapter;
    private MarkChapterAdapter bookmarkAdapter;
    private boolean showingBookmarks;
    /**
     * Kept so that switching back from the bookmark tab shows the chapter list's current state
     * (loading, none, failed).
     */
    private int chapterEmptyText = R.string.chapterview_no_chapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // Without a TabViewBookInfo under "resultBook" there is nothing to list, so the screen
        // closes at once.
        if (extras == null || !(extras.getSerializable("resultBook") instanceof TabViewBookInfo)) {
            finish();
            return;
        }
        bookInfo = (TabViewBookInfo) extras.getSerializable("resultBook");
        onlineTag = extras.getParcelable("resultOnlinetag");
        markPosition = extras.getLong("resultMarkP", -1);
        // The screen follows the orientation the caller passes, falling back to 1 when the extra
        // is absent.
        setRequestedOrientation(extras.getInt("screenOrientation", 1));
        setContentView(R.layout.chapterview_layout);
        ((TextView) findViewById(R.id.chapterview_title)).setText(bookInfo.bookName);
        listView = (ListView) findViewById(R.id.chapterview_list);
        emptyView = (TextView) findViewById(R.id.chapterview_empty);
        listView.setEmptyView(emptyView);
        chapterTab = (TextView) findViewById(R.id.chapterview_tab_chapter);
        bookmarkTab = (TextView) findViewById(R.id.chapterview_tab_bookmark);
        chapterTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(false);
            }
        });
        bookmarkTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(true);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onRowClick(parent.getAdapter().getItem(position));
            }
        });
        bookmarkAdapter = new MarkChapterAdapter(1, null);
        // A server book without an OnlineTag is treated as local and looks for chapters under its
        // path.
        if (isOnline()) {
            chapterAdapter = new OnlineChapterAdapter(1, null);
            loadOnlineChapters();
        } else {
            chapterAdapter = new MarkChapterAdapter(1, null);
            loadLocalChapters();
        }
        loadBookmarks();
        showTab(false);
    }

    private boolean isOnline() {
        // Both conditions are needed because online loading and online results use the tag.
        return bookInfo.bookSource == 1 && onlineTag != null;
    }

    private void showTab(boolean bookmarks) {
        showingBookmarks = bookmarks;
        chapterTab.setTextColor(bookmarks ? Color.GRAY : Color.BLACK);
        bookmarkTab.setTextColor(bookmarks ? Color.BLACK : Color.GRAY);
        // The chapter tab shows the stored text, not a fixed one, so a loading or failed state
        // survives tab switches.
        emptyView.setText(bookmarks ? R.string.chapterview_no_bookmark : chapterEmptyText);
        listView.setAdapter(bookmarks ? bookmarkAdapter : chapterAdapter);
    }

    private void setChapterEmptyText(int text) {
        chapterEmptyText = text;
        if (!showingBookmarks) {
            // While the bookmark tab is up only the stored text changes, so the bookmark tab's own
            // text stays put.
            emptyView.setText(text);
        }
    }

    /** The parsed marks of the book, or (while they are being parsed) a look again shortly. */
    private void loadLocalChapters() {
        // Epub marks are read from the file directly; other books use the marks MarkManager holds
        // in memory.
        Mark[] marks = bookInfo.bookFormat == 2 ? MarkManager.epubMarks(bookInfo.bookPath, bookInfo.bookName)
                : MarkManager.getInstance().getMarks();
        // In-memory marks belong to another book when the first mark's id is not this path, and
        // then the stored marks for this path are read instead.
        if (bookInfo.bookFormat != 2
                && (marks == null || marks.length == 0 || !String.valueOf(bookInfo.bookPath).equals(marks[0].getId()))) {
            marks = MarkDao.getInstance().queryMarks(bookInfo.bookPath);
        }
        // With no marks and parsing still running, the loading text shows and the method runs
        // again in 500 ms; once parsing is done, null marks show "no chapter".
        if (marks == null && MarkManager.getInstance().isParsing()) {
            setChapterEmptyText(R.string.chapterview_loading);
            mHandler.sendEmptyMessageDelayed(MSG_PARSE_POLL, PARSE_POLL_DELAY);
            return;
        }
        setChapterEmptyText(R.string.chapterview_no_chapter);
        chapterAdapter.setData(marks);
        int selected = -1;
        if (marks != null) {
            // Picks the last mark starting at or before markPosition; with starts 0, 1200 and 5000
            // and position 3000 the loop stops at index 1.
            for (int i = 0; i < marks.length && marks[i].getStartPoint() <= markPosition; i++) {
                selected = i;
            }
        }
        chapterAdapter.setSelectedIndex(selected);
        chapterAdapter.notifyDataSetChanged();
        // The list scrolls only when the chapter is past the first row, because row 0 is already
        // in view.
        if (selected > 0) {
            listView.setSelection(selected);
        }
    }

    private void loadOnlineChapters() {
        setChapterEmptyText(R.string.chapterview_loading);
        chapterLoader = new OnlineChapter2(getApplicationContext(), onlineTag);
        // The loader reports through mHandler as MSG_LOADED or MSG_FAILED, and those are handled
        // in handleMessageImp.
        chapterLoader.setHandler(mHandler);
        chapterLoader.load(true);
    }

    private void loadBookmarks() {
        // Bookmarks are keyed by the server book id online and by the file path for a local book;
        // a null key gives an empty list.
        String key = isOnline() ? onlineTag.getBookId() : bookInfo.bookPath;
        bookmarkAdapter.setData(key == null ? null : MarkDao.getInstance().getBookMarks(key));
        bookmarkAdapter.notifyDataSetChanged();
    }

    @Override
    protected boolean handleMessageImp(Message msg) {
        switch (msg.what) {
            case MSG_PARSE_POLL:
                loadLocalChapters();
                return true;
            case OnlineChapter2.MSG_LOADED: {
                setChapterEmptyText(R.string.chapterview_no_chapter);
                // The message carries an OnlineChapterResult, and its chapters may be null.
                List<OnlineChapter2> chapters = ((OnlineChapterResult) msg.obj).getChapters();
                chapterAdapter.setData(chapters);
                int selected = -1;
                for (int i = 0; chapters != null && i < chapters.size(); i++) {
                    // The loop does not break, so if two chapters share the current id the later
                    // one is highlighted.
                    if (chapters.get(i).getChapterId() == onlineTag.getCurChapterId()) {
                        selected = i;
                    }
                }
                chapterAdapter.setSelectedIndex(selected);
                chapterAdapter.notifyDataSetChanged();
                if (selected > 0) {
                    listView.setSelection(selected);
                }
                return true;
            }
            case OnlineChapter2.MSG_FAILED:
                setChapterEmptyText(R.string.chapterview_load_failed);
                return true;
            default:
                return super.handleMessageImp(msg);
        }
    }

    private void onRowClick(Object item) {
        if (item == null) {
            return;
        }
        Bundle result = new Bundle();
        if (isOnline()) {
            // Online rows are either chapters, which open at offset 0, or bookmarks, which reopen
            // at their saved chapter offset.
            if (item instanceof OnlineChapter2) {
                OnlineChapter2 chapter = (OnlineChapter2) item;
                onlineTag.setChapterName(chapter.getChapterName());
                onlineTag.setCurChapterId(chapter.getChapterId());
                onlineTag.setPosition(0L);
            } else {
                UserMark mark = (UserMark) item;
                onlineTag.setChapterName(mark.getDescriptionStr());
                onlineTag.setCurChapterId(mark.getChapterId());
                onlineTag.setPosition(mark.getChapterOffset());
            }
            // The tag handed in is changed in place and returned, so the reader gets its own tag
            // back pointing at the new place.
            result.putParcelable("resultOnlinetag", onlineTag);
        } else {
            Mark mark = (Mark) item;
            // A local book returns the offset to jump to and whether that chapter is free.
            result.putLong("resultBookmark", mark.getStartPoint());
            result.putBoolean("resultChapterFree", mark.isFree());
        }
        setResult(RESULT_OK, new Intent().putExtras(result));
        finish();
    }

    @Override
    protected void onDestroy() {
        // Stops any pending poll, and the loader is released so it no longer reports to this
        // screen.
        mHandler.removeMessages(MSG_PARSE_POLL);
        if (chapterLoader != null) {
            chapterLoader.release();
        }
        super.onDestroy();
    }
}
