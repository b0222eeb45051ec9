/*
 * Keeps a copy of a native page's card list and serves it as list rows. Row views come from the
 * cards themselves rather than from recycling. A page is set with setPage, which copies its cards,
 * and later changes to the page's list reach the rows only through updateCardList or
 * notifyDataSetChanged. needsRebind stays true from a page swap until the first row is built.
 */
package com.qq.reader.module.bookstore.qnative.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativePage;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a native page's cards in a list, one row per card in the page's order. Each card keeps
 * its own view (made once from its layout), and each showing binds it again (attachView).
 */
public class ComicChapterAdapter extends BaseAdapter {
    protected final Context mContext;
    protected NativePage holdPage;
    protected final List<BaseCard> mCards = new ArrayList<>();
    /**
     * Starts true, because no row has been built yet.
     */
    private boolean mNeedsRebind = true;

    public ComicChapterAdapter(Context context) {
        mContext = context;
    }

    /** Shows this page's cards from now on. */
    public void setPage(NativePage page) {
        // Setting the same page object again re-reads its cards but leaves the rebind flag as it
        // is.
        if (page != holdPage) {
            mNeedsRebind = true;
        }
        holdPage = page;
        updateCardList();
    }

    /** The same as {@link #setPage(NativePage)}. */
    public void setPageData(NativePage page) {
        setPage(page);
    }

    public NativePage getPage() {
        return holdPage;
    }

    /** Takes the page's current card list (after cards were added or removed). */
    public void updateCardList() {
        // The list is cleared first, so a null page leaves no rows at all.
        mCards.clear();
        if (holdPage != null) {
            mCards.addAll(holdPage.getCardList());
        }
    }

    /** The same as {@link #updateCardList()}. */
    public void refreshCards() {
        updateCardList();
    }

    /** Whether the list must be given the adapter again rather than just told of a change. */
    public boolean needsRebind() {
        return mNeedsRebind;
    }

    @Override
    public void notifyDataSetChanged() {
        // The cards are re-read before listeners are told, so the list sees the page's current
        // cards.
        updateCardList();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return getItemCount();
    }

    /** How many rows there are: one per card (adapters of other rows override it). */
    public int getItemCount() {
        return mCards.size();
    }

    @Override
    public BaseCard getItem(int position) {
        return mCards.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return getItemType(position);
    }

    /** The row's view type; every card has its own view, so card rows are never recycled. */
    public int getItemType(int position) {
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemView(position, convertView, parent);
    }

    /** The row at the position: the card's own view, bound again. */
    public View getItemView(int position, View convertView, ViewGroup parent) {
        // Building any row shows the adapter is attached, so a plain change notice is enough from
        // now on.
        mNeedsRebind = false;
        BaseCard card = mCards.get(position);
        View view = card.getRootView();
        // Only the first showing inflates. Later showings reuse the card's stored view, and
        // convertView is not used.
        if (view == null) {
            view = card.inflateView(mContext, parent);
        }
        // The position is set before binding so attachView can read it.
        card.setPosition(position);
        card.attachView();
        return view;
    }
}
