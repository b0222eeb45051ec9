/*
 * Adds nothing to ChapterLoaderTask; it builds the same loader from a context and an online tag
 * under the hard-cover checker's name.
 */
package com.qq.reader.module.bookchapter.hardcover;

import android.content.Context;

import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.module.bookchapter.loader.ChapterLoaderTask;

/**
 * Whether the hard-cover (qteb) edition of a local book may be downloaded: {@link #check()} as
 * for an online book, on the book's chapter list.
 */
public class HardCoverBookChecker extends ChapterLoaderTask {

    public HardCoverBookChecker(Context context, OnlineTag tag) {
        super(context, tag);
    }
}
