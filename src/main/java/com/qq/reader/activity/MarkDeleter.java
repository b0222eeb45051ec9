/*
 * Deletes bookshelf marks in a queued DB task and reports the outcome through DeleteCallback.
 * deleteMarks splits marks into those with a positive book id (net) and the rest (local), and
 * stops the audio player if a type 8 mark matches the playing song. The task removes local marks,
 * then adds MarkDao's pending marks to the net list. It removes the net marks from the database
 * and queues one cloud batch delete for them. The callback gets 70001 with the caller's list only
 * if both steps succeed. When the cloud action later reports success with the cache flag set,
 * those marks also go through local cleanup.
 */
package com.qq.reader.activity;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.config.AppConstants;
import com.qq.reader.common.db.handle.MarkDao;
import com.qq.reader.common.db.handle.BookDbHandler;
import com.qq.reader.common.drm.DrmHelper;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderDBTask;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.cservice.cloud.CloudActionListener;
import com.qq.reader.cservice.cloud.CloudActionResult;
import com.qq.reader.cservice.cloud.CloudSyncHelper;
import com.qq.reader.cservice.cloud.action.CloudAction;
import com.qq.reader.cservice.cloud.action.CloudBatchDeleteAction;
import com.qq.reader.cservice.cloud.action.CloudDeleteItem;
import com.qq.reader.cservice.onlineread.OnlineReadService;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.module.bookstore.search.LocalSearchManager;
import com.qq.reader.module.comic.utils.ComicFileUtils;
import com.qq.reader.plugin.audiobook.core.AudioPlayerHelper;
import com.qq.reader.plugin.audiobook.core.SongInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import format.epub.common.pagination.BasePagination;
import com.qq.reader.common.utils.FileUtils;

public class MarkDeleter {


    /**
     * Invoked from the queued task, not from deleteMarks itself; when null, the result is dropped.
     */
    private final DeleteCallback callback;

    public interface DeleteCallback {
        /**
         * @param ecode  70001：删除成功，70002：删除失败
         * @param result 成功时为被删除的 marks，失败时为错误信息
         */
        void onResult(int ecode, Object result);

    }


    public MarkDeleter(DeleteCallback callback) {
        this.callback = callback;
    }

    /**
     * Wraps one mark in a list so it follows the same path as a batch delete.
     */
    public void deleteMark(final Mark mark, final boolean isDeleteFile) {
        List<Mark> list = new ArrayList<>();
        list.add(mark);
        deleteMarks(list, isDeleteFile);
    }


    /**
     * 追加 MarkDao 中待处理的 mark
     *
     * @param marks
     */
    private void appendPendingMarks(List<Mark> marks) {
        // Pending marks are added only to the net list. They are deleted from the database and the
        // cloud but are not part of the success result.
        ArrayList<Mark> pendingMarks = MarkDao.getInstance().getPendingMarks();
        if (pendingMarks != null && pendingMarks.size() > 0) {
            marks.addAll(pendingMarks);
        }
    }

    public void deleteMarks(List<Mark> marks, final boolean isDeleteFile) {
        final List<Mark> netMarks = new ArrayList<>();
        final List<Mark> localMarks = new ArrayList<>();

        // Read once before the loop; any failure leaves it null, so no mark can stop the player.
        SongInfo currentSong = null;
        if (AudioPlayerHelper.playerService != null) {
            try {
                currentSong = AudioPlayerHelper.playerService.getCurrentSong();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        for (Mark mark : marks) {
            // Example: a mark with book id 0 or below goes to localMarks and is never sent to the
            // cloud.
            if (mark.getBookId() > 0) {
                netMarks.add(mark);
            } else {
                localMarks.add(mark);
            }

            // Stops playback when a type 8 mark being deleted has the same book id as the song now
            // playing.
            if (mark.getType() == 8 && currentSong != null && currentSong.getBookId() == mark.getBookId()) {
                AudioPlayerHelper.stopPlayer(ReaderApplication.getApplicationImp());
            }

        }
        // The success result carries the caller's list, without the pending marks appended later.
        final List<Mark> finalMarks = marks;

        ReaderDBTask task = new ReaderDBTask() {
            @Override
            public void run() {
                // Local marks are handled first. A failure there still lets the net deletion run,
                // but the result becomes 70002.
                boolean localSuccess = deleteLocalMarks(localMarks, isDeleteFile);
                appendPendingMarks(netMarks);
                boolean netSuccess = deleteNetMarks(netMarks, isDeleteFile);
                if (callback != null) {
                    if (localSuccess && netSuccess) {
                        callback.onResult(70001, finalMarks);
                    } else {
                        callback.onResult(70002, new String("删除失败"));
                    }
                }
            }
        };
        TaskScheduler.getInstance().addTask(task);
    }

    /**
     * Removes net marks from MarkDao, then queues a cloud batch delete for them. Returns the
     * database result, not the cloud one; a null or empty list counts as success.
     */
    private boolean deleteNetMarks(List<Mark> marks, final boolean isDeleteFile) {
        if (marks == null || marks.size() == 0)
            return true;
        boolean result = MarkDao.getInstance().removeNetMarks(marks);
        if (result && marks.size() > 0) {
            final List<Mark> remoteMarks = marks;
            List<CloudDeleteItem> removeMarks = new ArrayList<>(remoteMarks.size());
            for (Mark mark : remoteMarks) {
                CloudDeleteItem rMark = new CloudDeleteItem();
                rMark.setBookId(mark.getBookId());
                rMark.setBookType(CloudDeleteItem.getBookType(mark));
                removeMarks.add(rMark);
            }
            CloudAction request = new CloudBatchDeleteAction(removeMarks);
            // Tags the cloud action with this deleter's hash code as its owner.
            request.setOwner(this.hashCode());
            CloudSyncHelper.getInstance(ReaderApplication.getApplicationImp()).addAction(request, false, new CloudActionListener() {
                @Override
                public void onActionResult(CloudActionResult event, boolean cache) {
                    // Only a successful "batdel" result delivered with the cache flag triggers the
                    // local cleanup (files, tags, search entries) for these marks.
                    if (1 == event.getResultCode() && "batdel".equals(event.getActionName()) && cache) {
                        deleteLocalMarks(remoteMarks, isDeleteFile);
                    }
                }
            });
        }
        return result;
    }

    /**
     * Removes marks from MarkDao and, only if that succeeds, clears each mark's related data.
     * Files are touched only when isDeleteFile is true. Null or empty input succeeds without doing
     * any work.
     */
    private boolean deleteLocalMarks(List<Mark> marks, final boolean isDeleteFile) {
        if (marks == null || marks.size() == 0)
            return true;
        boolean result = MarkDao.getInstance().removeMarks(marks);
        if (result) {
            if (isDeleteFile) {
                MarkDao.getInstance().removeMarkFiles(marks);
            }
            for (Mark mark : marks) {
                if (mark.getBookId() > 0) {
                    // For a positive book id, the online tag is deleted from the book database and
                    // its online-read cache is cleared.
                    OnlineTag tag = BookDbHandler.getInstance().getOnlineTag(String.valueOf(mark.getBookId()));
                    BookDbHandler.getInstance().deleteOnlineTag(tag);
                    OnlineReadService.deleteCache(ReaderApplication.getApplicationImp(), tag);
                }
                // Type 9 marks also have their comic data removed, with isDeleteFile passed on.
                if (mark.getType() == 9) {
                    ComicFileUtils.deleteComic(mark.getBookId(), isDeleteFile);
                }
                if (isDeleteFile) {
                    // The mark id serves as the book's file path; DrmHelper derives the license
                    // and key paths from it.
                    FileUtils.deleteFile(new File(mark.getId()));
                    FileUtils.deleteFile(new File(DrmHelper.getLicensePath(mark.getId())));
                    FileUtils.deleteFile(new File(DrmHelper.getKeyPath(mark.getId())));
                    BasePagination.deleteCache(mark.getId());
                    // Example: the id "/sdcard/a.CHM" lowercases to end in ".chm", so the folder
                    // chmCachePath + book name + "/" is removed if it exists.
                    if (mark.getId().toLowerCase(Locale.CHINA).endsWith(".chm")) {
                        String uncompressfilePath = AppConstants.chmCachePath + mark.getBookName() + "/";
                        File file = new File(uncompressfilePath);
                        if (file.exists()) {
                            FileUtils.deleteFile(file);
                        }
                    }
                }
                // The search entry is removed by book name, with 6 as the second argument for type
                // 8 marks and 5 for all others.
                if (mark.getType() == 8) {
                    LocalSearchManager.getInstance(ReaderApplication.getApplicationImp()).remove(mark.getBookName(), 6);
                } else {
                    LocalSearchManager.getInstance(ReaderApplication.getApplicationImp()).remove(mark.getBookName(), 5);
                }
            }
        }
        return result;
    }
}
