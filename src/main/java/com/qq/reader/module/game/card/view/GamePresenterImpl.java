/*
 * Binds one game object into a slot's views and handles the slot's tap. The event listener
 * supplies the activity for the image load, the stat and the link. destroy() drops the listener,
 * after which taps do nothing and new binds skip the icon.
 */
package com.qq.reader.module.game.card.view;

import android.view.View;

import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;
import com.qq.reader.module.game.card.GameItemProvider;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows a game's name, icon and line in its slot; a tap opens the game's qurl (or web address)
 * and is counted for the column.
 */
public class GamePresenterImpl implements GamePresenter {
    private EventListener mListener;
    private final String mColumnId;

    public GamePresenterImpl(EventListener listener, String columnId) {
        mListener = listener;
        mColumnId = columnId;
    }

    @Override
    public void bind(GameItemProvider provider, final JSONObject game) {
        provider.getNameView().setText(game.optString("name"));
        provider.getDescView().setText(game.optString("desc"));
        // The icon loads only when there is an activity to get the loader from; otherwise the slot
        // keeps whatever image it had.
        if (mListener != null && mListener.getFromActivity() != null) {
            ImageLoader.getInstance(mListener.getFromActivity()).displayImage(game.optString("icon"),
                    provider.getIconView());
        }
        provider.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mListener is read at tap time, so a tap after destroy() is ignored even on a
                // click listener that was set earlier.
                if (mListener == null) {
                    return;
                }
                Map<String, String> map = new HashMap<>();
                map.put("column", mColumnId);
                map.put("game", game.optString("name"));
                // The stat is sent before the link opens, keyed by column id and game name.
                RDM.stat("event_game_click", map, mListener.getFromActivity());
                URLCenter.excuteURL(mListener.getFromActivity(), game.optString("qurl"));
            }
        });
    }

    @Override
    public void destroy() {
        mListener = null;
    }
}
