/*
 * A single no-argument action that a caller runs through execute().
 */
package com.qq.reader.common.utils;

public interface Callback {
    void execute();
}
