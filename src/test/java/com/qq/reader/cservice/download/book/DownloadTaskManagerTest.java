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

/** J5: a whole book downloads into one file only when every chapter may be read. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTaskManagerTest {

    @Test
    public void wholeBookFailsOnALockedChapterAndCompletesOnceBought() throws Exception {
        DownloadTaskManager manager = (DownloadTaskManager) DownloadTaskRegistry.getManager(1001);
        LinkedBlockingQueue<TaskStateEnum> ends = new LinkedBlockingQueue<>();
        manager.addTaskListener(new TaskStateEnum[]{TaskStateEnum.Failed, TaskStateEnum.InstallCompleted},
                event -> ends.add(event.getNewState()));

        DownloadBookTask task = new DownloadBookTask(100003L, "竹林茶话", "苏宁", "", "txt", 2, "0", 0, -1L);
        manager.addTask(task);
        assertEquals(TaskStateEnum.Failed, ends.poll(10, TimeUnit.SECONDS));
        assertEquals(1, task.getCurrentSize());

        signIn("3003");
        StubServer.start().data().insert("purchases", new JSONObject().put("uid", "3003").put("bid", 100003L).put("cid", 2));
        manager.resumeTask(task);
        assertEquals(TaskStateEnum.InstallCompleted, ends.poll(10, TimeUnit.SECONDS));
        String text = new String(Files.readAllBytes(new File(task.getFilePath()).toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("第1章的正文") && text.contains("第2章的正文"));
    }
}
