/*
 * Single-method callback that delivers one String result to its implementer.
 */
package com.qq.reader.module.readpage.readerui.common;

public interface StringCallback {
    void onResult(String result);
}
