/*
 * Both outcomes receive the same list of ImageUploadResult, so a caller can see which files were
 * involved and, after success, their server URLs.
 */
package com.qq.reader.common.readertask.ordinal;

import java.io.InputStream;
import java.util.List;

/**
 * Hears how an upload of comment pictures ended, with the list that was uploaded.
 */
public interface CommentPicUploadListener {
    /** The server's reply; read it before returning. */
    void onSuccess(InputStream is, List<ImageUploadResult> results);

    void onFailure(Exception e, List<ImageUploadResult> results);
}
