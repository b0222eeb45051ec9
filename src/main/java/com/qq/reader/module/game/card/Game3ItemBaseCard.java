/*
 * Base for cards that show a row of game slots. parseData keeps the title, the more link, the
 * column id and each game object. attachView then asks the subclass for its slot views
 * (installProvider), title view and more view, and binds one GamePresenter to each shown slot.
 * Presenters are kept across attachView calls, so each slot reuses the presenter it got first.
 */
package com.qq.reader.module.game.card;

import android.text.TextUtils;
import android.view.View;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.impl.CardTitle;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.feed.card.view.CardMoreView;
import com.qq.reader.module.game.card.view.GamePresenter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A card of up to three games ({title, qurl, columnId, games: [{name, icon, desc, qurl}]}): a title,
 * a "more" link and one slot a game, each slot driven by its own presenter.
 */
public abstract class Game3ItemBaseCard extends BaseCard {
    /**
     * Read from "columnId" and kept for subclasses; this class does not use it.
     */
    protected String columnId;
    protected List<GameItemProvider> providers;
    protected List<GamePresenter> presenters;
    private String mTitle;
    private String mMoreQurl;
    private final List<JSONObject> mGames = new ArrayList<>();

    public Game3ItemBaseCard(NativePage page, String type) {
        super(page, type);
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        // Cleared first so that a refill never adds to games from earlier data.
        mGames.clear();
        mTitle = json.optString("title");
        mMoreQurl = json.optString("qurl");
        columnId = json.optString("columnId");
        JSONArray games = json.optJSONArray("games");
        for (int i = 0; games != null && i < games.length(); i++) {
            JSONObject game = games.optJSONObject(i);
            if (game != null) {
                mGames.add(game);
            }
        }
        // With no usable games this returns false, so the card has nothing to show.
        return !mGames.isEmpty();
    }

    @Override
    public void attachView() {
        // installProvider runs on every attach and must leave providers non-null, because its size
        // sets the number of slots.
        installProvider();
        CardTitle title = getTitleView();
        if (title != null) {
            title.setCardTitle(mTitle);
        }
        CardMoreView more = getMoreView();
        if (more != null) {
            // The more view is hidden when there is no link, but its listener is still set; a tap
            // needs the event listener's activity.
            more.setVisibility(TextUtils.isEmpty(mMoreQurl) ? View.GONE : View.VISIBLE);
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getEvnetListener() != null) {
                        URLCenter.excuteURL(getEvnetListener().getFromActivity(), mMoreQurl);
                    }
                }
            });
        }
        if (presenters == null) {
            presenters = new ArrayList<>();
        }
        // The slots decide the count. With 3 slots and 2 games, slots 0 and 1 are bound and slot 2
        // is hidden; a fourth game would never be shown.
        for (int i = 0; i < providers.size(); i++) {
            GameItemProvider provider = providers.get(i);
            if (i >= mGames.size()) {
                provider.getItemView().setVisibility(View.GONE);
                continue;
            }
            provider.getItemView().setVisibility(View.VISIBLE);
            // A presenter is made only for a slot that has none yet, through the subclass's
            // newGamePresenter.
            if (presenters.size() <= i) {
                presenters.add(newGamePresenter());
            }
            presenters.get(i).bind(provider, mGames.get(i));
        }
    }

    /** A presenter for one slot. */
    public abstract GamePresenter newGamePresenter();

    /** Fills providers with the card's slots, in order. */
    public abstract void installProvider();

    public abstract CardTitle getTitleView();

    public abstract CardMoreView getMoreView();

    /** The card leaves its page for good. */
    public void onCardShouldDestroy() {
    }
}
