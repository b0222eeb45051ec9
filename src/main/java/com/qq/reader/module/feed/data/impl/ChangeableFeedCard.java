/*
 * Exposes a single change() trigger; each implementing card decides which items to show next.
 */
package com.qq.reader.module.feed.data.impl;

/**
 * A feed card that can show other items in place of the ones on show ("换一换").
 */
public interface ChangeableFeedCard {
    void change();
}
