/*
 * bind may run again on the same slot with another game; destroy ends the presenter's use.
 */
package com.qq.reader.module.game.card.view;

import com.qq.reader.module.game.card.GameItemProvider;

import org.json.JSONObject;

/**
 * Shows one game in a slot and opens it.
 */
public interface GamePresenter {
    void bind(GameItemProvider provider, JSONObject game);

    void destroy();
}
