/*
 * Sends a batch of pictures to one upload target's URL, and wraps the caller's listener so the
 * reply is checked before success is reported. The wrapper reads the whole reply as UTF-8 JSON. A
 * missing or nonzero code becomes a failure carrying the server's msg. On code 0, the one returned
 * url is written into every result of the batch before the caller's onSuccess runs.
 */
package com.qq.reader.module.sns.bookcomment.imgs.upload;

import com.qq.reader.common.readertask.ordinal.CommentPicUploadListener;
import com.qq.reader.common.readertask.ordinal.ImageUploadResult;
import com.qq.reader.common.readertask.ordinal.ReaderUploadTask;
import com.qq.reader.common.utils.DensityUtil;

import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Uploads comment pictures to one upload target. The target answers {"code":0,"url":...}; the
 * URL is put into each result before the listener hears of the success, and any other code is a
 * failure.
 */
public class CommentPicUploadTask extends ReaderUploadTask {

    public CommentPicUploadTask(List<ImageUploadResult> uploadBeanList, CommentPicUploadListener listener,
                                CommentPicUploadResponse.UploadTarget target) {
        super(uploadBeanList, withUrl(listener));
        // The target's url replaces whatever mUrl held after the base constructor.
        mUrl = target.url;
    }

    private static CommentPicUploadListener withUrl(final CommentPicUploadListener listener) {
        return new CommentPicUploadListener() {
            @Override
            public void onSuccess(InputStream is, List<ImageUploadResult> results) {
                try {
                    JSONObject reply = new JSONObject(new String(DensityUtil.Streams.readFully(-1, is), StandardCharsets.UTF_8));
                    // A missing code reads as -1, so it fails the same way as a refusal.
                    if (reply.optInt("code", -1) != 0) {
                        onFailure(new Exception("upload refused: " + reply.optString("msg")), results);
                        return;
                    }
                    for (ImageUploadResult result : results) {
                        // Every result gets the same url, because the reply carries only one.
                        result.setUrl(reply.optString("url"));
                    }
                } catch (Exception e) {
                    // Unreadable or unparsable replies go through the wrapper's own onFailure,
                    // which passes the exception on to the caller's listener.
                    onFailure(e, results);
                    return;
                }
                listener.onSuccess(is, results);
            }

            @Override
            public void onFailure(Exception e, List<ImageUploadResult> results) {
                listener.onFailure(e, results);
            }
        };
    }
}
