/*
 * Receives the outcome of saving a picture: the saved file's path, or plain failure.
 */
package com.qq.reader.module.medal;

/** Told on the main thread whether a picture was saved, and where. */
public interface SaveImageCallBack {
    void saveImageSuccess(String path);

    void saveImageFail();
}
