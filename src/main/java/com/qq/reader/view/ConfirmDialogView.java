/*
 * Each call to search first clears the previous state through refresh. It then runs find on a new
 * thread and posts the found places back to the main thread through mainHandler. searchId tags
 * each search, so a result that arrives after a refresh or a newer search is discarded. searching
 * stays true while a worker's result is still wanted, and canDismiss reads it to keep the dialog
 * open. results and the adapter's rows are filled together, so a row's position is also its index
 * in results.
 */
package com.qq.reader.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlefen.fangtang.R;
import com.qq.reader.readengine.bean.NoteBean;
import com.qq.reader.readengine.fileparse.BookParser;
import com.qq.reader.readengine.fileparse.StreamFileParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-text search in the open book: the words typed are looked up paragraph by paragraph (on a
 * worker thread) and each place found is listed with its line; a tap hands the place to the
 * {@link ViewLayerListener}, which shows it. Books that are not read as a text stream (epub) are
 * not searched.
 */
public class ConfirmDialogView extends BaseDialog {

    public interface ViewLayerListener {
        void onNoteSelected(NoteBean note);
    }

    /** Results shown at most for one search. */
    static final int MAX_RESULTS = 200;

    private final EditText input;
    private final TextView status;
    private final ArrayAdapter<String> adapter;
    /**
     * Kept index for index with the adapter's rows; the item click looks up a place by the row's
     * position.
     */
    private final List<NoteBean> results = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BookParser bookParser;
    private ViewLayerListener viewLayerListener;
    /**
     * Read by canDismiss. It is set only on the main thread: in search, in refresh, and when a
     * result is applied.
     */
    private volatile boolean searching;
    /**
     * Increased by every refresh, so each search receives a new value; a worker's result is
     * applied only while the value is still the one it started with.
     */
    private int searchId;

    public ConfirmDialogView(Activity activity) {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        root.setPadding(24, 24, 24, 24);
        LinearLayout row = new LinearLayout(activity);
        input = new EditText(activity);
        input.setSingleLine(true);
        input.setHint(R.string.readview_search_hint);
        input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        Button go = new Button(activity);
        go.setText(R.string.readview_search);
        row.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        row.addView(go);
        root.addView(row);
        status = new TextView(activity);
        root.addView(status);
        ListView list = new ListView(activity);
        adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(input.getText().toString());
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position check stops a tap from indexing past results if the two lists ever
                // differ in size.
                if (viewLayerListener != null && position < results.size()) {
                    viewLayerListener.onNoteSelected(results.get(position));
                }
            }
        });
        initDialog(activity, root, 0, false, true, true);
        // The window is made full screen only when one exists; without one the size is left as it
        // is.
        if (getWindow() != null) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    public void setBookParser(BookParser parser) {
        bookParser = parser;
    }

    public void setViewLayerListener(ViewLayerListener listener) {
        viewLayerListener = listener;
    }

    /** Drops the last search's results (the book may have moved on since). */
    public void refresh() {
        // Raising the id makes any worker still running discard its result. Clearing searching
        // lets the dialog close even though that thread keeps going until find returns.
        searchId++;
        searching = false;
        results.clear();
        adapter.clear();
        status.setText("");
    }

    /** The dialog may close at any time except while a search runs. */
    public boolean canDismiss() {
        return !searching;
    }

    /** Looks for the words in the book and lists the places found. */
    public void search(final String words) {
        // Clearing comes first, so blank words or an unsupported book still remove the old list
        // and status.
        refresh();
        if (words.trim().isEmpty()) {
            return;
        }
        // A null parser also fails this check and gets the unsupported message.
        if (!(bookParser instanceof StreamFileParser)) {
            status.setText(R.string.readview_search_unsupported);
            return;
        }
        final StreamFileParser parser = (StreamFileParser) bookParser;
        // The id is captured here so the posted runnable can tell whether a refresh or a newer
        // search has happened since.
        final int id = searchId;
        searching = true;
        status.setText(R.string.readview_searching);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<NoteBean> found = find(parser, words.trim());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (id != searchId) {
                            return;
                        }
                        searching = false;
                        results.addAll(found);
                        for (NoteBean note : found) {
                            adapter.add(note.getContent());
                        }
                        // The count shown is the number found, never more than MAX_RESULTS.
                        status.setText(getActivity().getString(R.string.readview_search_count, found.size()));
                    }
                });
            }
        }).start();
    }

    /** The places of words in the parser's text, in reading order (at most MAX_RESULTS). */
    static List<NoteBean> find(StreamFileParser parser, String words) {
        List<NoteBean> found = new ArrayList<>();
        // Every place found gets the same chapter id: the book's current index, or 0 when the
        // parser has no book.
        int chapterId = parser.getBook() == null ? 0 : parser.getBook().getCurIndex();
        long offset = parser.getDataStart();
        StreamFileParser.Paragraph p;
        // Reading stops at MAX_RESULTS, when readParagraph returns null, or when a paragraph ends
        // at or before the offset it was read from. The last case prevents an endless loop over a
        // read that does not advance.
        while (found.size() < MAX_RESULTS && (p = parser.readParagraph(offset)) != null && p.end > offset) {
            int at = p.text.indexOf(words);
            while (at >= 0 && found.size() < MAX_RESULTS) {
                long start = p.offsetOf(at);
                long end = p.offsetOf(at + words.length());
                // The line listed for a place is its whole paragraph, trimmed, so several matches
                // in one paragraph show the same line.
                found.add(new NoteBean(chapterId, start, end, start, p.text.trim()));
                // Each new search starts after the end of the previous match, so matches never
                // overlap. For example, "aa" in "aaaa" is found at 0 and 2, giving two results,
                // not three.
                at = p.text.indexOf(words, at + words.length());
            }
            // The next paragraph is read from where this one ended.
            offset = p.end;
        }
        return found;
    }
}
