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
    protected NativePage mPage;
    protected final List<BaseCard> mCards = new ArrayList<>();
    private boolean mNeedsRebind = true;

    public ComicChapterAdapter(Context context) {
        mContext = context;
    }

    /** Shows this page's cards from now on. */
    public void setPage(NativePage page) {
        if (page != mPage) {
            mNeedsRebind = true;
        }
        mPage = page;
        updateCardList();
    }

    public NativePage getPage() {
        return mPage;
    }

    /** Takes the page's current card list (after cards were added or removed). */
    public void updateCardList() {
        mCards.clear();
        if (mPage != null) {
            mCards.addAll(mPage.getCardList());
        }
    }

    /** Whether the list must be given the adapter again rather than just told of a change. */
    public boolean needsRebind() {
        return mNeedsRebind;
    }

    @Override
    public void notifyDataSetChanged() {
        updateCardList();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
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
        // every card has its own view: rows are never recycled into another card
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        mNeedsRebind = false;
        BaseCard card = mCards.get(position);
        View view = card.getRootView();
        if (view == null) {
            view = card.inflateView(mContext, parent);
        }
        card.setPosition(position);
        card.attachView();
        return view;
    }
}
