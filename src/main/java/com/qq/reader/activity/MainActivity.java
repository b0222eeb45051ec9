/*
 * Shows the shelf as a list of book short names kept in step with a parallel list of marks, so a
 * list position picks the mark to open or delete. The shelf is read again on every onResume and
 * after each delete; the buttons open the search, book list, find and feed pages, and onCreate
 * also connects push and opens any push target in the launch intent.
 */
package com.qq.reader.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixlefen.fangtang.R;
import com.qq.reader.ReaderJump;
import com.qq.reader.common.db.handle.MarkDao;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.push.PushManager;
import com.qq.reader.common.push.PushMessageHandler;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.view.AlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: the user's book shelf, the marks MarkDao keeps (the book read last first). A
 * tap opens the book in the reader, a long press takes it off the shelf (MarkDeleter).
 */
public class MainActivity extends Activity {
    private ListView shelfList;
    private ArrayAdapter<String> shelfAdapter;
    /**
     * In the same order as the adapter's rows; refreshShelf rebuilds both together, and taps index
     * this list by position.
     */
    private final List<Mark> marks = new ArrayList<Mark>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);
        shelfList = (ListView) findViewById(R.id.bookshelf_list);
        // Shown in place of the list when the shelf has no books.
        shelfList.setEmptyView(findViewById(R.id.bookshelf_empty));
        // Starts empty; onResume, which follows onCreate, fills it.
        shelfAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        shelfList.setAdapter(shelfAdapter);
        shelfList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ReaderJump.openMark(MainActivity.this, marks.get(position));
            }
        });
        shelfList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so it isn't also taken as a tap.
                confirmDelete(marks.get(position));
                return true;
            }
        });
        findViewById(R.id.main_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpUtil.openSearch(MainActivity.this, null);
            }
        });
        findViewById(R.id.main_book_list_square).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpUtil.openBookListSquare(MainActivity.this, 0, null);
            }
        });
        findViewById(R.id.main_find_page).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpUtil.openFindPage(MainActivity.this, null);
            }
        });
        findViewById(R.id.main_feed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpUtil.openFeedPage(MainActivity.this, null);
            }
        });
        // Push: the chosen platform connects with this screen, and a tapped push opens its target.
        PushManager.getInstance().connect(this);
        PushMessageHandler.openTarget(this, getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Done here rather than in onCreate, so coming back from the reader or another screen
        // shows the current shelf.
        refreshShelf();
    }

    /** Reads the shelf again, so a book added or read meanwhile shows in its place. */
    private void refreshShelf() {
        // Cleared and refilled rather than replaced, because the click listeners read this same
        // list.
        marks.clear();
        marks.addAll(MarkDao.getInstance().getAllMarks());
        List<String> names = new ArrayList<String>(marks.size());
        for (Mark mark : marks) {
            names.add(mark.getBookShortName());
        }
        shelfAdapter.clear();
        shelfAdapter.addAll(names);
        shelfAdapter.notifyDataSetChanged();
    }

    /** Asks before taking the book off the shelf (its file stays); the shelf shows the result. */
    private void confirmDelete(final Mark mark) {
        // The dialog's message is the book's short name, as shown in the list.
        new AlertDialog.AlertDialogBuilder(this)
                .setTitle(R.string.bookstand_menu_del)
                .setMessage(mark.getBookShortName())
                .setPositiveButton(R.string.bookclub_reply_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new MarkDeleter(new MarkDeleter.DeleteCallback() {
                            @Override
                            public void onResult(int ecode, Object result) {
                                // runOnUiThread makes the refresh touch the views on the UI
                                // thread, whatever thread the callback runs on.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The shelf is read again whatever ecode says, so it shows
                                        // what the store now holds.
                                        refreshShelf();
                                    }
                                });
                            }
                        }).deleteMark(mark, false);
                    }
                })
                .setNegativeButton(R.string.alert_dialog_cancel, null)
                .create().show();
    }
}
