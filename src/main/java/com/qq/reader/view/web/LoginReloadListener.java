/*
 * Callers may change the address through setDestUrl before calling reload.
 */
package com.qq.reader.view.web;

/** A web page that reloads after a login, optionally at another address. */
public interface LoginReloadListener {
    void setDestUrl(String url);

    void reload();
}
