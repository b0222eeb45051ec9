/*
 * Declares the same two methods as LoginReloadListener, but as a separate type unrelated to it.
 */
package com.qq.reader.view.web;

/**
 * A screen that web content opened from it can steer: point it at another address, or load it
 * again (after a login or a purchase made in the web page).
 */
public interface WebBridge {
    void setDestUrl(String url);

    void reload();
}
