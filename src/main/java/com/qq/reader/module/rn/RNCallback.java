/*
 * Callback that a native handler uses to send a named action and its data back to the RN page.
 */
package com.qq.reader.module.rn;

/**
 * 用于RN页面回调刷新
 */
public interface RNCallback {
    void invoke(String actionName, String actionFiled);
}
