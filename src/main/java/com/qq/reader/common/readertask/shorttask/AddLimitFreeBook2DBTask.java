/*
 * Queues a database task that stores an OnlineNoPayBook through OnlineChapterDao. A caller builds
 * the task with the book and calls execute, which hands the task to the shared TaskScheduler; the
 * scheduler later calls run, which does the base task's work first and then the insert.
 */
package com.qq.reader.common.readertask.shorttask;

import com.qq.reader.common.db.handle.OnlineChapterDao;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderDBTask;
import com.qq.reader.module.bookchapter.online.OnlineNoPayBook;

/**
 * 类描述：添加付费段落免费书籍到缓存
 */
public class AddLimitFreeBook2DBTask extends ReaderDBTask {
    /**
     * 要添加的缓存数据对象
     */
    private OnlineNoPayBook mOnlineNoPayBook;
    /**
     * 构造方法
     *
     * @param onlineNoPayBook
     */
    public AddLimitFreeBook2DBTask(OnlineNoPayBook onlineNoPayBook) {
        this.mOnlineNoPayBook = onlineNoPayBook;
    }

    @Override
    public void run() {
        super.run();
        // A null book turns the task into a no-op after the base run.
        if (mOnlineNoPayBook != null) {
            OnlineChapterDao.getInstance().insert(mOnlineNoPayBook);
        }

    }

    /**
     * 添加任务执行。
     */
    public void execute() {
        // Only queues the task; the insert happens when the scheduler runs it, not before this
        // returns.
        TaskScheduler.getInstance().addTask(this);
    }
}
