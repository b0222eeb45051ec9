/*
 * An IOException with a fixed message naming status 416; it carries no other data.
 */
package com.qq.reader.common.conn.http;

import java.io.IOException;

/**
 * The server refused the requested byte range (status 416).
 */
public class RangeException extends IOException {
    public RangeException() {
        super("HTTP Response Code: 416");
    }
}
