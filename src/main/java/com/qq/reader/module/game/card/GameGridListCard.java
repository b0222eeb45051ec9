/*
 * A game card that reuses Game3ItemBaseCard's parsing and view binding but supplies its own grid
 * layout, three item slots, title and more-button views from that layout. Presenters are built
 * with the card's event listener and columnId, and each one is destroyed when the card is torn
 * down.
 */
package com.qq.reader.module.game.card;

import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.card.impl.CardTitle;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.feed.card.view.CardMoreView;
import com.qq.reader.module.game.card.view.GamePresenter;
import com.qq.reader.module.game.card.view.GamePresenterImpl;
import com.ixlefen.fangtang.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class GameGridListCard extends Game3ItemBaseCard {

  public GameGridListCard(NativePage rootView, String str) {
    super(rootView, str);
  }

  @Override
  public int getResLayoutId() {
    return R.layout.game_grid_card_layout;
  }


  @Override
  protected boolean parseData(JSONObject jsonObject) throws Exception {
    super.parseData(jsonObject);
    // Returns true whatever the base parse returns.
    return true;
  }

  @Override
  public void attachView() {

    super.attachView();
  }

  @Override
  public GamePresenter newGamePresenter() {
    return new GamePresenterImpl(getEvnetListener(), columnId);
  }

  @Override
  public void installProvider() {
    // Reusing and clearing the list means repeated calls leave exactly three providers, in slot
    // order game_a, game_b, game_c, instead of piling up.
    if (providers == null) {
      providers = new ArrayList<>();
    } else {
      providers.clear();
    }
    providers.add((GameItemProvider) ViewUtils.findView(getRootView(), R.id.game_a));
    providers.add((GameItemProvider) ViewUtils.findView(getRootView(), R.id.game_b));
    providers.add((GameItemProvider) ViewUtils.findView(getRootView(), R.id.game_c));
  }

  @Override
  public CardTitle getTitleView() {
    return (CardTitle) ViewUtils.findView(getRootView(), R.id.title_btn);
  }

  @Override
  public CardMoreView getMoreView() {
    return (CardMoreView) ViewUtils.findView(getRootView(), R.id.more_btn);
  }

  @Override
  public void onCardShouldDestroy() {
    super.onCardShouldDestroy();
    // The null check covers a card torn down before any presenters exist.
    if (presenters != null) {
      for (GamePresenter presenter : presenters) {
        presenter.destroy();
      }
    }
  }
}
