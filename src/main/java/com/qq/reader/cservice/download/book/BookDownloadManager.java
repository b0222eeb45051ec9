package com.qq.reader.cservice.download.book;

/** The book download manager as the registry hands it out (kind 1001). */
public class BookDownloadManager extends DownloadTaskManager {
}
