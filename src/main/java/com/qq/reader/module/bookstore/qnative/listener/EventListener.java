/*
 * Hands cards the activity they run in and a single entry point for the actions they ask of their
 * host.
 */
package com.qq.reader.module.bookstore.qnative.listener;

import android.app.Activity;
import android.os.Bundle;

/**
 * What hosts a page and its cards: the activity it runs in, and the actions that cards ask of it.
 * The bundle's "function_type" picks the action (0 runs a {@link
 * com.qq.reader.module.bookstore.qnative.BookClubJump} bundle, 4 with "need_reload" reloads the
 * page, ...); a host handles the ones it knows.
 */
public interface EventListener {
    /**
     * Cards use this activity to start other screens, for example the ComicItem and LimitFreeItem
     * detail jumps.
     */
    Activity getFromActivity();

    void doFunction(Bundle bundle);
}
