/*
 * Uses the download manager registered under 1001 and listens to its state changes, which
 * listeners push into blocking queues so the test thread can wait with a timeout. In the first
 * test book 100003 fails at its locked second chapter. The test then records a purchase of that
 * chapter on the stub server and resumes the same task until both chapters are in its file. In the
 * second test a Started listener resumes the book while it downloads. A following book must still
 * be the next completion, which shows the first completed only once.
 */
package com.qq.reader.cservice.download.book;

import static com.qq.reader.SignIn.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.qq.reader.common.download.task.DownloadTaskRegistry;
import com.qq.reader.common.download.task.state.TaskStateEnum;
import com.qq.reader.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A whole book downloads into one file only when every chapter may be read; asking for it again
 * while it downloads does not download it a second time.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTaskManagerTest {

    @Test
    public void wholeBookFailsOnALockedChapterAndCompletesOnceBought() throws Exception {
        // The cast holds because the registry keeps a DownloadTaskManager under 1001.
        DownloadTaskManager manager = (DownloadTaskManager) DownloadTaskRegistry.getManager(1001);
        LinkedBlockingQueue<TaskStateEnum> ends = new LinkedBlockingQueue<>();
        // Only Failed and InstallCompleted are queued, so each poll returns the end state of one
        // run.
        manager.addTaskListener(new TaskStateEnum[]{TaskStateEnum.Failed, TaskStateEnum.InstallCompleted},
                event -> ends.add(event.getNewState()));

        DownloadBookTask task = new DownloadBookTask(100003L, "竹林茶话", "苏宁", "", "txt", 2, "0", 0, -1L);
        manager.addTask(task);
        assertEquals(TaskStateEnum.Failed, ends.poll(10, TimeUnit.SECONDS));
        // The current size stands at 1, so the run got through the first chapter before the locked
        // one stopped it.
        assertEquals(1, task.getCurrentSize());

        signIn("3003");
        // A purchase of chapter 2 by uid 3003 unlocks the chapter that failed, for the user just
        // signed in.
        StubServer.start().data().insert("purchases", new JSONObject().put("uid", "3003").put("bid", 100003L).put("cid", 2));
        // Resuming reuses the failed task, so its file path stays the same.
        manager.resumeTask(task);
        assertEquals(TaskStateEnum.InstallCompleted, ends.poll(10, TimeUnit.SECONDS));
        String text = new String(Files.readAllBytes(new File(task.getFilePath()).toPath()), StandardCharsets.UTF_8);
        // Both chapter bodies in the one file show the chapters were joined into a single
        // download.
        assertTrue(text.contains("第1章的正文") && text.contains("第2章的正文"));
    }

    @Test
    public void askingAgainWhileTheBookDownloadsCompletesItOnce() throws Exception {
        StubServer.start();
        DownloadTaskManager manager = (DownloadTaskManager) DownloadTaskRegistry.getManager(1001);
        DownloadBookTask book = new DownloadBookTask(100002L, "星海归途", "周远", "", "txt", 1, "0", 0, -1L);
        boolean[] askedAgain = {false};
        // the book is asked for again once it has started downloading
        manager.addTaskListener(new TaskStateEnum[]{TaskStateEnum.Started}, event -> {
            // The flag limits this to the first Started event of this book, so later Started
            // events do not resume it again.
            if (event.getTask() == book && !askedAgain[0]) {
                askedAgain[0] = true;
                manager.resumeTask(book);
            }
        });
        LinkedBlockingQueue<Long> completed = new LinkedBlockingQueue<>();
        manager.addTaskListener(new TaskStateEnum[]{TaskStateEnum.InstallCompleted},
                event -> completed.add(((DownloadBookTask) event.getTask()).getId()));

        manager.addTask(book);
        assertEquals(Long.valueOf(100002L), completed.poll(10, TimeUnit.SECONDS));
        // books download one after another: the next book completes after anything still queued
        manager.addTask(new DownloadBookTask(100001L, "山河旧梦", "林川", "", "txt", 1, "0", 0, -1L));
        // Had the resume queued a second download of 100002, its completion would come off the
        // queue before 100001 and fail this assert.
        assertEquals(Long.valueOf(100001L), completed.poll(10, TimeUnit.SECONDS));
    }
}
