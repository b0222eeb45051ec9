/*
 * An IOException that carries a numeric error code, so callers catching IOException also catch it
 * and can read the code.
 */
package com.qq.reader.common.conn.http;

import java.io.IOException;

/**
 * A connection failed in a known way; the code says how (1000 bad request, 1003 WAP page,
 * 1004 redirect, 404 not found).
 */
public class HttpErrorException extends IOException {
    private final int errorCode;

    public HttpErrorException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
