/*
 * Immutable holder of a JavaScript function name and its argument text, both fixed at construction
 * and only read back.
 */
package com.qq.reader.common.offline;

/** A call into a page's JavaScript: the function's name and its arguments' text. */
public class JsInvokeMessage {
    private final String function;
    private final String params;

    public JsInvokeMessage(String function, String params) {
        this.function = function;
        this.params = params;
    }

    public String getFunction() {
        return function;
    }

    public String getParams() {
        return params;
    }
}
