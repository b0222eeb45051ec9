/*
 * Lists a server book's chapters from the current one on, with the paid count and the total price;
 * a tap then fetches them one by one on a worker thread and writes each to its chapter file.
 * Loader results and worker progress all arrive as messages on mHandler and are handled in
 * handleMessageImp, which alone touches the views. A refused or unwritable chapter stops the run
 * and turns the button back on; once every chapter is written the screen returns result 1.
 */
package com.qq.reader.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlefen.fangtang.R;
import com.qq.reader.cservice.onlineread.OnlineChapterDownloadTask;
import com.qq.reader.cservice.onlineread.OnlineReadService;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.module.bookchapter.online.OnlineChapter2;
import com.qq.reader.module.bookchapter.online.OnlineChapterResult;
import com.qq.reader.view.ReaderToast;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads the chapters of a server book from the one being read to the last (extra
 * "com.qq.reader.OnlineTag"), buying each paid one from the user's balance on the way. The
 * chapters go where the reader reads them from. When all have come the screen ends with result 1;
 * a chapter that can't be had (balance too low, login needed) stops it with the server's reason.
 */
public class ChapterBatDownloadActivity extends ReaderBaseActivity {
    /**
     * Message codes the worker posts; the loader's own codes come from OnlineChapter2.
     */
    private static final int MSG_PROGRESS = 30200001;
    private static final int MSG_DONE = 30200002;
    private static final int MSG_STOPPED = 30200003;

    private OnlineTag tag;
    private OnlineChapter2 loader;
    /**
     * The chapters shown and to be downloaded, rebuilt by showChapters on each load.
     */
    private final List<OnlineChapter2> chapters = new ArrayList<>();
    private TextView summary;
    private Button download;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tag = getIntent().getParcelableExtra("com.qq.reader.OnlineTag");
        // Without a tag there is nothing to list; finishing before setContentView leaves loader
        // null, which onDestroy checks.
        if (tag == null) {
            finish();
            return;
        }
        setContentView(R.layout.chapter_bat_download);
        ((TextView) findViewById(R.id.chapter_bat_title)).setText(tag.getBookName());
        summary = (TextView) findViewById(R.id.chapter_bat_summary);
        download = (Button) findViewById(R.id.chapter_bat_download);
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownload();
            }
        });
        loader = new OnlineChapter2(getApplicationContext(), tag);
        // Loader results come to this screen's handler, and so to handleMessageImp.
        loader.setHandler(mHandler);
        loader.load(false);
    }

    @Override
    protected void onDestroy() {
        if (loader != null) {
            loader.release();
        }
        super.onDestroy();
    }

    @Override
    protected boolean handleMessageImp(Message msg) {
        switch (msg.what) {
            case OnlineChapter2.MSG_LOADED:
                showChapters((OnlineChapterResult) msg.obj);
                return true;
            case OnlineChapter2.MSG_FAILED:
                summary.setText(R.string.chapter_bat_load_failed);
                return true;
            case MSG_PROGRESS:
                // arg1 is the number of chapters written so far and arg2 the total, for example 2
                // of 5.
                summary.setText(getString(R.string.chapter_bat_downloading, msg.arg1, msg.arg2));
                return true;
            case MSG_DONE:
                // Result 1 only after every chapter has been written.
                setResult(1);
                finish();
                return true;
            case MSG_STOPPED:
                // Lets the user try again; a retry starts from the first listed chapter, including
                // the ones already written.
                download.setEnabled(true);
                ReaderToast.makeText(this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                return true;
            default:
                return super.handleMessageImp(msg);
        }
    }

    private void showChapters(OnlineChapterResult result) {
        chapters.clear();
        List<String> rows = new ArrayList<>();
        int price = 0;
        int paid = 0;
        for (OnlineChapter2 c : result.getChapters()) {
            // Chapters before the one being read are left out: with ids 1 to 5, reading 3, and
            // prices 0, 10 and 10 for chapters 3 to 5, the list has 3 chapters, 2 of them paid, 20
            // in total.
            if (c.getChapterId() < tag.getCurChapterId()) {
                continue;
            }
            chapters.add(c);
            if (c.getPrice() > 0) {
                paid++;
                price += c.getPrice();
            }
            rows.add(c.getChapterName() + "    " + (c.getPrice() > 0
                    ? getString(R.string.chapter_bat_price, c.getPrice()) : getString(R.string.chapter_bat_free)));
        }
        ((ListView) findViewById(R.id.chapter_bat_list)).setAdapter(
                new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        summary.setText(getString(R.string.chapter_bat_summary, chapters.size(), paid, price));
        // With nothing to download the button stays off.
        download.setEnabled(!chapters.isEmpty());
    }

    private void startDownload() {
        // Off while running, so a second tap can't start a second thread.
        download.setEnabled(false);
        // A copy, so a later showChapters that clears the list can't change the loop under the
        // worker.
        final List<OnlineChapter2> todo = new ArrayList<>(chapters);
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < todo.size(); i++) {
                    OnlineChapter2 c = todo.get(i);
                    JSONObject reply = OnlineChapterDownloadTask.read(tag.getBookId(), c.getChapterId(), c.getPrice() > 0);
                    // A missing reply, or any code but 0 (a missing code counts as -1), stops the
                    // run with the server's msg or the generic download error.
                    if (reply == null || reply.optInt("code", -1) != 0) {
                        String reason = reply == null ? getString(R.string.online_download_error)
                                : reply.optString("msg", getString(R.string.online_download_error));
                        mHandler.obtainMessage(MSG_STOPPED, reason).sendToTarget();
                        return;
                    }
                    try {
                        // Written as the title, a newline and the content, in UTF-8, replacing any
                        // earlier file at that path.
                        write(new File(OnlineReadService.getChapterPath(tag.getBookId(), c.getChapterId())),
                                reply.optString("title") + "\n" + reply.optString("content"));
                    } catch (IOException e) {
                        mHandler.obtainMessage(MSG_STOPPED, getString(R.string.online_download_error)).sendToTarget();
                        return;
                    }
                    // Counts start at one: after the first of 3 chapters this posts 1 and 3.
                    mHandler.obtainMessage(MSG_PROGRESS, i + 1, todo.size()).sendToTarget();
                }
                // Reached only when every chapter came back with code 0 and was written.
                mHandler.sendEmptyMessage(MSG_DONE);
            }
        }, "chapter-bat-download").start();
    }

    private static void write(File file, String text) throws IOException {
        // Creates missing folders first; an existing folder, or a file with no parent, goes
        // straight to writing.
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        // try-with-resources closes the stream even when the write fails.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }
}
