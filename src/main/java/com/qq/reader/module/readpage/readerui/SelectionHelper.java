/*
 * Holds the reader's current selection on a text page and drives what follows from it. select
 * records the block's book positions and text, sets the shared static
 * ReaderTextPageView.selectionMode to 1 and opens a two-item menu. The note item opens an editor
 * whose save builds a BookNote from the stored range and posts it. The share item builds the same
 * note with the selected text as its content. A successful server reply registers the note, adds
 * it to the page's note layer, clears the page cache and ends the selection through destroy, which
 * resets the mode, the range and the page's selection state together.
 */
package com.qq.reader.module.readpage.readerui;

import android.app.Activity;

import com.ixlefen.fangtang.R;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.protocol.NoteCreateTask;
import com.qq.reader.module.readpage.business.note.NoteItem;
import com.qq.reader.module.readpage.business.note.NoteManager;
import com.qq.reader.readengine.kernel.page.PageItem;
import com.qq.reader.readengine.model.BookNote;
import com.qq.reader.readengine.model.IBook;
import com.qq.reader.view.NoteEditDialog;
import com.qq.reader.view.linearmenu.ContextMenuDialog;
import com.qq.reader.view.share.ShareDialog;

import org.json.JSONObject;

/**
 * The text the reader selected on the page (a long press selects the line under the finger): its
 * start and end in the book, and whether the selection's menu is up. The menu writes a note
 * ("想法") on the passage, which the server keeps and the page underlines, or shares the passage.
 */
public class SelectionHelper {
    private final ReaderTextPageView page;
    /**
     * Both ends at -1 mean no selection: hasSelection is true only while end is past start, so the
     * reset values count as empty.
     */
    private long start = -1;
    private long end = -1;
    private String text = "";

    SelectionHelper(ReaderTextPageView page) {
        this.page = page;
    }

    /** Selects one block of the shown page; the selection's menu counts as up. */
    public void select(PageItem item) {
        // The range comes from the page context, so it is in book positions, not offsets inside
        // the item's text.
        start = item.getPageContext().getStartPosition();
        end = item.getPageContext().getEndPosition();
        text = item.getText();
        ReaderTextPageView.selectionMode = 1;
        // The page is redrawn so it can paint the new range before the menu opens.
        page.invalidate();
        showMenu();
    }

    private void showMenu() {
        final Activity activity = (Activity) page.getContext();
        ContextMenuDialog menu = new ContextMenuDialog(activity);
        menu.addItem(0, activity.getString(R.string.readpage_selection_note), null);
        menu.addItem(1, activity.getString(R.string.readpage_selection_share), null);
        menu.setOnReasonSelectListener((id, args) -> {
            // Either choice first hides the menu (mode 2, selection kept) before opening the next
            // dialog.
            hidePopup();
            if (id == 0) {
                editNote(activity);
            } else {
                // Sharing passes the selected text as the note's content, so the shared note
                // quotes the passage itself.
                new ShareDialog(activity, toNote(text), 2).show();
            }
            return true;
        });
        menu.show();
    }

    /** The selected passage as a note with this text, in the shown chapter of the book. */
    private BookNote toNote(String content) {
        IBook book = page.getBook();
        // With no book, both the chapter index and the book id fall back to 0. The same chapter
        // index is used for the start and the end, so the note is placed in the shown chapter.
        int cid = book == null ? 0 : book.getCurIndex();
        BookNote note = new BookNote(start, end, book == null ? 0 : book.getBookNetId(), cid, start, cid, end, text);
        note.setNoteContent(content);
        return note;
    }

    private void editNote(Activity activity) {
        IBook book = page.getBook();
        NoteEditDialog dialog = new NoteEditDialog(activity, false, book == null || book.getBookNetId() <= 0);
        dialog.setOriginalText(text);
        dialog.setShowPrivateOption(true);
        dialog.setListener(new NoteEditDialog.NoteEditListener() {
            @Override
            public void onSave(String content, boolean isPrivate) {
                // The typed content becomes the note's content, while the selected passage stays
                // its text.
                postNote(toNote(content), isPrivate);
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show();
    }

    /** Posts the note; once the server has it, the page underlines it. */
    private void postNote(final BookNote note, boolean isPrivate) {
        note.setPrivate(isPrivate);
        TaskScheduler.getInstance().addTask(new NoteCreateTask(note, new ProtocolTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String json, long time) {
                try {
                    JSONObject reply = new JSONObject(json);
                    // A code other than 0, a missing code (read as -1) or unparsable JSON returns
                    // here. The note is then neither registered nor drawn, and the selection
                    // stays.
                    if (reply.optInt("code", -1) != 0) {
                        return;
                    }
                    note.setParaCommentId(reply.optString("paraCmtId"));
                } catch (Exception e) {
                    return;
                }
                // The note is registered by its uuid before the page is touched.
                NoteManager.getInstance().putNoteItem(new NoteItem(note.getUuid()));
                // page.post runs this block on the view's UI thread. The cache is cleared so pages
                // are drawn again with the new underline, then destroy ends the selection.
                page.post(() -> {
                    page.getNoteLayer().add(note);
                    page.getmPageCache().clear();
                    destroy();
                });
            }

            // A failed connection does nothing: the range and mode 2 stay as they were.
            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception e) {
            }
        }));
    }

    public boolean hasSelection() {
        return end > start;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public void clearSelection() {
        start = -1;
        end = -1;
        text = "";
        page.invalidate();
    }

    /** Hides the selection's menu; the selection stays (mode 2). */
    public void hidePopup() {
        // With no range there is nothing left to keep, so the mode is not moved to 2.
        if (hasSelection()) {
            ReaderTextPageView.selectionMode = 2;
        }
    }

    public void destroy() {
        // hidePopup must run before clearSelection, because it sets mode 2 only while the range is
        // still there.
        hidePopup();
        clearSelection();
        ReaderTextPageView.cancelSelection();
    }
}
