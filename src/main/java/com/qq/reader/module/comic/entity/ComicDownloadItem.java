/*
 * Wraps a ComicChapter as a download entry and passes state queries through to the chapter.
 * isDownloadComplete checks the files on disk for the logged-in user. equals and hashCode identify
 * an entry by its book id plus chapter id, so two entries for the same chapter match in sets and
 * maps.
 */
package com.qq.reader.module.comic.entity;

import com.qq.reader.common.login.LoginManager;
import com.qrcomic.downloader.path.ComicPathHelper;

import java.io.File;

public class ComicDownloadItem {

    private ComicChapter chapter;

    public ComicDownloadItem(ComicChapter chapter) {
        this.chapter = chapter;
    }

    public ComicChapter getChapter() {
        return chapter;
    }

    public String getComicId() {
        return chapter.getComicId();
    }

    public int getChapterIndex() {
        return chapter.getChapterIndex();
    }

    public long getFileSize() {
        return chapter.getFileSize();
    }

    public String getChapterId() {
        return chapter.getChapterId();
    }

    /**
     * Returns the same value as getChapterId; the chapter id serves as the key.
     */
    public String getChapterKey() {
        return chapter.getChapterId();
    }

    public boolean isDownloaded() {
        return chapter.isDownloaded();
    }

    public void setSelected(boolean selected) {
        chapter.setSelected(selected);
    }

    /**
     * An entry is idle when it is neither downloading nor downloaded.
     */
    public boolean isIdle() {
        return !isDownloading() && !isDownloaded();
    }

    public boolean isDownloading() {
        return chapter.isDownloading();
    }

    // 章节目录中的文件数与章节图片数一致时视为下载完成
    public boolean isDownloadComplete() {
        // Stays false when no user is logged in, no chapter path is returned or the directory is
        // missing. Otherwise the file count in the chapter directory must equal the chapter's
        // image count exactly.
        boolean result = false;
        if (LoginManager.getLoginUser() != null) {
            String userId = LoginManager.getLoginUser().getUserId();
            if( chapter != null){
                String path = ComicPathHelper.getChapterPath(userId, chapter.getBookId(), chapter.getChapterId());
                if(path != null){
                    File dirFile = new File(path);
                    if(dirFile != null && dirFile.exists()
                            && dirFile.isDirectory()
                            && dirFile.list().length == chapter.getImageCount()){
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Both ids are parsed as longs, so a non-numeric id throws NumberFormatException; each
        // long is folded to an int as Long.hashCode does, then combined with the factor 31.
        long hashCode = Long.parseLong(chapter.getBookId());
        long cid = Long.parseLong(chapter.getChapterId());
        int result = 31 + ((int) (hashCode ^ (hashCode >>> 32)));
        result = 31 * result + ((int) (cid ^ (cid >>> 32)));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj){
            return true;
        }
        if (!(obj instanceof ComicDownloadItem)){
            return false;
        }
        // Compares the same two ids that hashCode uses, which keeps the two methods consistent.
        String comicId = this.chapter.getBookId();
        String chapterId = chapter.getChapterId();
        ComicDownloadItem download = (ComicDownloadItem) obj;
        if (!comicId.equals(download.getChapter().getBookId())
                || !chapterId.equals(download.getChapter().getChapterId())){
            return false;
        }
        return true;
    }
}
