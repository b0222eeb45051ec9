/*
 * The status code lives only in the message; for example, 500 gives "HTTP Response Code: 500".
 */
package com.qq.reader.common.conn.http;

import java.io.IOException;

/**
 * The server answered with a status other than 200.
 */
public class HttpResponseException extends IOException {
    public HttpResponseException(int statusCode) {
        super("HTTP Response Code: " + statusCode);
    }
}
