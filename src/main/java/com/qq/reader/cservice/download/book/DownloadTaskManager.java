/*
 * Queues whole-book downloads on one daemon worker thread, so books download one after another.
 * startTask puts a task in the list and hands it to the worker, unless the active set shows it is
 * already queued or running. run then reads the chapters in order, collects their text in memory,
 * writes the file once at the end and records the new path with MarkDao. Every state change goes
 * through change, which copies the listeners for that state under the manager's lock and calls
 * them on the worker thread. The task list is copy-on-write, so lookups can iterate while the
 * worker changes it.
 */
package com.qq.reader.cservice.download.book;

import com.qq.reader.common.db.handle.MarkDao;
import com.qq.reader.common.download.task.DownloadTaskListener;
import com.qq.reader.common.download.task.TaskStateEvent;
import com.qq.reader.common.download.task.state.TaskStateEnum;
import com.qq.reader.cservice.onlineread.OnlineChapterDownloadTask;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads whole server books, one at a time: each chapter is read from the server in turn (a
 * chapter that is neither free nor bought stops the task as Failed), then the chapters are written
 * into the book's file, which is then Installing and done (InstallCompleted). Listeners hear each
 * state change and, while Started, each chapter's progress.
 */
public class DownloadTaskManager {
    /**
     * Holds every task the manager knows, done ones included; it is copy-on-write, so the lookups
     * below can iterate it from any thread while the worker runs.
     */
    private final List<DownloadBookTask> tasks = new CopyOnWriteArrayList<>();
    /**
     * Holds the tasks that are queued or running on the worker; a task is added before it is
     * submitted and removed when its run ends, so the same task is never queued twice.
     */
    private final Set<DownloadBookTask> active = ConcurrentHashMap.newKeySet();
    /**
     * Listeners keyed by the state they asked for; it is read and written only under the manager's
     * lock, since an EnumMap is not thread-safe.
     */
    private final Map<TaskStateEnum, List<DownloadTaskListener>> listeners = new EnumMap<>(TaskStateEnum.class);
    /**
     * Because this executor has a single thread, at most one book downloads at a time and tasks
     * run in the order they were started; the thread is a daemon, so it does not keep the process
     * alive.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "book-download");
        t.setDaemon(true);
        return t;
    });

    private volatile android.content.Context context;

    /**
     * Readies the manager for the app (once is enough): the folder the books are written to is
     * made now, off the main thread.
     */
    public void init(android.content.Context context) {
        // Keeps the first non-null context; later calls return at once, and a null context is
        // ignored.
        if (this.context != null || context == null) {
            return;
        }
        this.context = context.getApplicationContext();
        File dir = new File(this.context.getFilesDir(), "books");
        // If the folder can neither be found nor made, the context is cleared again, so the guard
        // above lets a later init try once more.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            this.context = null;
        }
    }

    public synchronized void addTaskListener(TaskStateEnum[] states, DownloadTaskListener listener) {
        for (TaskStateEnum s : states) {
            // One listener can be registered for several states; the copy-on-write list it goes
            // into lets change take its copy without blocking additions for long.
            listeners.computeIfAbsent(s, k -> new CopyOnWriteArrayList<>()).add(listener);
        }
    }

    public synchronized void removeListener(TaskStateEnum[] states, DownloadTaskListener listener) {
        for (TaskStateEnum s : states) {
            List<DownloadTaskListener> list = listeners.get(s);
            if (list != null) {
                list.remove(listener);
            }
        }
    }

    /** The task of the book that is not done yet, or null. */
    public DownloadBookTask getTask(long bookId) {
        for (DownloadBookTask t : tasks) {
            // A finished task of the same book is skipped, so a book that was downloaded before
            // reads as having no pending task.
            if (t.getId() == bookId && t.getState() != TaskStateEnum.InstallCompleted) {
                return t;
            }
        }
        return null;
    }

    /** The task whose file is at the path, or null. */
    public DownloadBookTask getTask(String filePath) {
        for (DownloadBookTask t : tasks) {
            if (t.getFilePath().equals(filePath)) {
                return t;
            }
        }
        return null;
    }

    /** Any task of the book, done or not, or null. */
    public DownloadBookTask findTask(long bookId) {
        for (DownloadBookTask t : tasks) {
            if (t.getId() == bookId) {
                return t;
            }
        }
        return null;
    }

    /** Takes the task (replacing one of the same book) and starts it. */
    public void addTask(DownloadBookTask task) {
        DownloadBookTask old = findTask(task.getId());
        // Only one task per book id stays in the list: an older task of the same book is dropped
        // before the new one is added.
        if (old != null && old != task) {
            tasks.remove(old);
        }
        if (!tasks.contains(task)) {
            tasks.add(task);
        }
        startTask(task);
    }

    public void startTask(final DownloadBookTask task) {
        if (!tasks.contains(task)) {
            tasks.add(task);
        }
        // Clearing the pause flag comes before the active check on purpose: if the task is already
        // running, this alone cancels a pause that was asked for but not yet reached.
        task.setPauseRequested(false);
        if (!active.add(task)) {
            return;
        }
        // run executes on the single worker thread; the finally block frees the task's slot in
        // active even when run throws.
        worker.execute(() -> {
            try {
                run(task);
            } finally {
                active.remove(task);
                // This covers a resume that arrives while the task is still winding down from a
                // pause. For example: a pause is requested, and run reaches its check and sets
                // Paused. Meanwhile startTask clears the flag but returns early, because the task
                // is still in active. Here the state is Paused with no pause pending, so the task
                // is started again.
                if (task.getState() == TaskStateEnum.Paused && !task.isPauseRequested()) {
                    startTask(task);
                }
            }
        });
    }

    public void resumeTask(DownloadBookTask task) {
        startTask(task);
    }

    /** The tasks whose book is not downloaded yet. */
    public List<DownloadBookTask> getDownloadTasks() {
        List<DownloadBookTask> out = new ArrayList<>();
        for (DownloadBookTask t : tasks) {
            if (t.getState() != TaskStateEnum.InstallCompleted) {
                out.add(t);
            }
        }
        return out;
    }

    /** Resumes each of the tasks. */
    public void resumeTasks(List<DownloadBookTask> list) {
        for (DownloadBookTask t : list) {
            resumeTask(t);
        }
    }

    /** Starts the task over (e.g. when its file has gone). */
    public void restartTask(DownloadBookTask task) {
        // Zeroing progress here only affects what listeners see before the worker picks the task
        // up; run itself always starts again from chapter 1.
        task.setCurrentSize(0);
        startTask(task);
    }

    private void run(DownloadBookTask task) {
        int count = task.getChapterCount();
        // Size and progress are counted in chapters, not bytes. Every run, a resumed one included,
        // starts again from chapter 1 with progress 0.
        task.setSize(count);
        task.setCurrentSize(0);
        // With a count of 0 the loop is skipped and an empty file is written, so the task still
        // ends as InstallCompleted.
        change(task, TaskStateEnum.Started);
        StringBuilder text = new StringBuilder();
        for (int cid = 1; cid <= count; cid++) {
            // A pause is noticed only between chapters: the chapter being read finishes first, and
            // the text gathered so far is discarded.
            if (task.isPauseRequested()) {
                change(task, TaskStateEnum.Paused);
                return;
            }
            // buy is false, so the download never pays: a chapter the user has not bought comes
            // back with a non-zero code and fails the whole task.
            JSONObject reply = OnlineChapterDownloadTask.read(String.valueOf(task.getId()), cid, false);
            if (reply == null || reply.optInt("code", -1) != 0) {
                change(task, TaskStateEnum.Failed);
                return;
            }
            // Each chapter adds its title line, then its content and a newline, in chapter order;
            // the whole book is held in memory until the loop ends.
            text.append(reply.optString("title")).append('\n').append(reply.optString("content")).append('\n');
            task.setCurrentSize(cid);
            // Started is sent again after every chapter as the progress signal. For example, with
            // 10 chapters, listeners for Started hear 11 events: one at the start and one per
            // chapter, with currentSize going from 1 to 10.
            change(task, TaskStateEnum.Started);
        }
        File file = new File(task.getFilePath());
        File dir = file.getParentFile();
        try {
            // A missing parent folder is created first; failing to create it is reported as an
            // IOException, so it ends as Failed like a failed write.
            if (dir != null && !dir.exists() && !dir.mkdirs()) {
                throw new java.io.IOException("cannot create " + dir);
            }
            // FileOutputStream replaces any earlier file at this path, and the text is stored as
            // UTF-8.
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(text.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (java.io.IOException e) {
            change(task, TaskStateEnum.Failed);
            return;
        }
        // The book's marks move to the file; the reader takes Installing to mean the file is there
        // (it reopens the book from it).
        MarkDao.getInstance().updateBookPath(task.getId(), task.getFilePath());
        change(task, TaskStateEnum.Installing);
        change(task, TaskStateEnum.InstallCompleted);
    }

    private void change(DownloadBookTask task, TaskStateEnum state) {
        // The old state is read before it is overwritten, so the event carries both states.
        TaskStateEnum old = task.getState();
        task.setState(state);
        List<DownloadTaskListener> list;
        synchronized (this) {
            // The listeners are copied under the lock and called outside it, so a listener that
            // adds or removes listeners during its callback cannot deadlock with this loop or
            // change the loop's list.
            list = new ArrayList<>(listeners.getOrDefault(state, new ArrayList<>()));
        }
        TaskStateEvent event = new TaskStateEvent(task, old, state);
        for (DownloadTaskListener l : list) {
            l.onTaskStateChanged(event);
        }
    }
}
