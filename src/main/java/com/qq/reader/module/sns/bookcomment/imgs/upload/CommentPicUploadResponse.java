/*
 * The parsed answer: a code and the list of upload targets. Calling init replaces a missing list
 * with an empty one, so callers can iterate without a null check.
 */
package com.qq.reader.module.sns.bookcomment.imgs.upload;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's answer to a request for picture upload targets (read with Gson): one target per
 * file name asked for, in the same order.
 */
public class CommentPicUploadResponse {
    public int code;
    public List<UploadTarget> uploadTargets;

    /** Call after parsing: an answer without targets gets an empty list. */
    public void init() {
        if (uploadTargets == null) {
            uploadTargets = new ArrayList<>();
        }
    }

    /** Where one picture goes: the file name it was asked for and the URL that takes it. */
    public static class UploadTarget {
        public String name;
        public String url;
    }
}
