/*
 * Each implementation pairs one load mode, given by getType, with parsing the reply into params
 * and reporting to the callback.
 */
package com.qq.reader.share;

/**
 * Turns the reply of a share's load task into the share's fields and answers the callback.
 * getType() tells ShareDataLoadTask what to do: 0 fetch from the network, 1 the data is ready,
 * 2 fail.
 */
public interface ShareDataHandler {
    int getType();

    void loadShareData(String data, ShareParams params, ShareParams.ShareCallback callback);
}
