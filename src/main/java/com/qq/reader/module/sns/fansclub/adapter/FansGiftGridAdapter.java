/*
 * Flattens header rows and their gift cards into one list. Each header row is followed by as many
 * cards as its GiftSectionPage section counts, and locate maps a list position back to either a
 * header index or a card index in mCards.
 */
package com.qq.reader.module.sns.fansclub.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.qq.reader.module.bookstore.qnative.adapter.ComicChapterAdapter;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.impl.GiftSectionPage;

/**
 * The fans gift grid: the page's header rows (getItemCount / getItemView / getItemType, which the
 * screen supplies) with, after each, the gift cards of its section (GiftSectionPage items' count).
 */
public class FansGiftGridAdapter extends ComicChapterAdapter {

    public FansGiftGridAdapter(Context context) {
        super(context);
    }

    /** How many cards follow header row i. */
    protected int getCountForHeader(int header) {
        // Counts come from the held page's items; any other page, or a header past the item list,
        // gets no cards.
        if (holdPage instanceof GiftSectionPage) {
            GiftSectionPage page = (GiftSectionPage) holdPage;
            if (page.items != null && header < page.items.size()) {
                return page.items.get(header).count;
            }
        }
        return 0;
    }

    /** {header row, -1} or {-1, card index} for a row of the grid. */
    private int[] locate(int position) {
        // Walks the headers keeping row (the list position of the current header) and card (cards
        // before it). With counts 2 and 3, rows go header 0, cards 0-1, header 1, cards 2-4, so
        // position 5 gives {-1, 3}.
        int card = 0;
        int row = 0;
        for (int h = 0; h < getItemCount(); h++) {
            if (row == position) {
                return new int[]{h, -1};
            }
            row++;
            int n = getCountForHeader(h);
            if (position < row + n) {
                return new int[]{-1, card + position - row};
            }
            row += n;
            card += n;
        }
        // A position past the last row matches nothing; getItem then returns null and getView a
        // blank view.
        return new int[]{-1, -1};
    }

    @Override
    public int getCount() {
        // Each header adds one row plus its cards: counts 2 and 3 give 3 + 4 = 7 rows.
        int count = 0;
        for (int h = 0; h < getItemCount(); h++) {
            count += 1 + getCountForHeader(h);
        }
        return count;
    }

    @Override
    public BaseCard getItem(int position) {
        // Header rows have no card and return null.
        int card = locate(position)[1];
        return card >= 0 && card < mCards.size() ? mCards.get(card) : null;
    }

    @Override
    public int getItemViewType(int position) {
        // With this type the list keeps no recycled view for any row, so getView builds every
        // header afresh.
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] at = locate(position);
        // Header rows come from getItemView with no convertView.
        if (at[0] >= 0) {
            return getItemView(at[0], null, parent);
        }
        BaseCard card = at[1] >= 0 && at[1] < mCards.size() ? mCards.get(at[1]) : null;
        // An index past mCards yields a blank view rather than failing.
        if (card == null) {
            return new View(mContext);
        }
        View view = card.getRootView();
        // Inflated only on first show; later calls reuse the card's own root view, and setPosition
        // comes before attachView so binding sees the card's index.
        if (view == null) {
            view = card.inflateView(mContext, parent);
        }
        card.setPosition(at[1]);
        card.attachView();
        return view;
    }
}
