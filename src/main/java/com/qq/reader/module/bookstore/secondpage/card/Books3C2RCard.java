/*
 * Renders six books as two rows of three. On its first attach after pinned "bids" in the enter
 * bundle it shows those books first, then clears "bids" so later parses draw random batches.
 * parseData rebuilds the list from the "list" JSON array with each book tagged by mFromBid and
 * draws a batch only when no bids are pinned. refresh draws a new batch over the whole list and
 * re-attaches. The free-info flag from the shown books controls the rows' display and adds the
 * category type to the more URL.
 */
package com.qq.reader.module.bookstore.secondpage.card;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.card.SecondPageBaseCard;
import com.qq.reader.module.bookstore.qnative.card.impl.BookList3HViewGroup;
import com.qq.reader.module.bookstore.qnative.item.BookItem;
import com.qq.reader.module.bookstore.qnative.item.BookItemDetail;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.bookstore.secondpage.util.SecondPageUtils;
import com.ixlefen.fangtang.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Books3C2RCard extends SecondPageBaseCard {
    /**
     * Indices of the six shown books, replaced as a whole by each initRandomItem call.
     */
    private int[] mRefreshIndex;
    /**
     * Set in attachView from SecondPageUtils.allItemsValid; it is false until the first attach.
     */
    private boolean mShowFreeInfo;

    public Books3C2RCard(NativePage bindPage, String name) {
        super(bindPage, name);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.secondpage_books_3c2r_card;
    }

    @Override
    public void attachView() {
        View rootView = getRootView();
        statColumnExposure();

        List<BookItem> list = new ArrayList<>();
        // Needs at least six parsed books, otherwise the card is hidden.
        if (getItemList().size() >= displayCount()) {
            rootView.setVisibility(View.VISIBLE);
            setTitleView();
            setMoreView();

            // Falls back to pinned order when no batch exists, which happens when parseData saw
            // bids and skipped the draw.
            if (this.mRefreshIndex == null || displayCount() != mRefreshIndex.length) {
                int i;
                Bundle bundle = getBindPage().getEnterBundle();
                List<BookItem> list2 = new ArrayList<>((List<BookItem>) (List<?>) getItemList());
                if (bundle != null) {
                    String bids = bundle.getString("bids");
                    if (!TextUtils.isEmpty(bids)) {
                        String[] bidArray = bids.split(",");
                        // move the books listed in "bids" to the front, in that order
                        for (i = 0; i < bidArray.length; i++) {
                            int k = 0;
                            while (k < getItemList().size()) {
                                Object item = getItemList().get(k);
                                StringBuilder builder = new StringBuilder();
                                builder.append(((BookItem)item).getBid());
                                builder.append("");
                                String itemBid = builder.toString();
                                String targetBid = bidArray[i];
                                if (!targetBid.equals(itemBid)) {
                                    k++;
                                } else {
                                    list2.remove(item);
                                    // Book found for bid i moves to slot i; for "7,3", book 7
                                    // lands at 0 and book 3 at 1, the min keeping the index in
                                    // range.
                                    list2.add(Math.min(i, list2.size()), (BookItem)item);
                                    break;
                                }
                            }
                        }
                    }
                    // Clearing "bids" in the shared enter bundle makes the pinned order apply
                    // once; the next parseData finds no bids and draws a random batch.
                    bundle.putString("bids", "");
                }

                // First six of the reordered list; without bids this is server order.
                for (i = 0; i < this.displayCount(); i++) {
                    list.add(list2.get(i));
                }

            } else {
                for (int j = 0; j < this.displayCount(); j++) {
                    list.add((BookItem) getItemList().get(this.mRefreshIndex[j]));
                }
            }

            mShowFreeInfo = SecondPageUtils.allItemsValid(list);

            BookList3HViewGroup bookList3HViewGroup1 = ViewUtils.findView(getRootView(), R.id.colcard_body_layout_1);
            BookList3HViewGroup bookList3HViewGroup2 = ViewUtils.findView(getRootView(), R.id.colcard_body_layout_2);
            if (list.size() >= 3) {

                bookList3HViewGroup1.setVisibility(View.VISIBLE);

                // The first row takes books 0 to 2 and reports click positions 0 to 2.
                bookList3HViewGroup1.setBookInfo(list.subList(0, 3), mShowFreeInfo);
                bookList3HViewGroup1.setItemClickListener(new BookList3HViewGroup.BookItemClickListener() {
                    @Override
                    public void onItemClick(View view, BookItem item, int position) {
                        if (item.getRedirectId() > 0) {
                            item.doRedirect(getEvnetListener());
                        } else {
                            item.setStatParams(statItemClick("bid"
                                    , String.valueOf(item.getBid()), position).encode()
                            );
                            item.doClick(getEvnetListener());
                        }
                    }
                });


                // The second row is shown only when six books were picked; its click positions are
                // shifted by 3 so statistics see 3 to 5.
                if (displayCount() == 6 && list.size() >= 6) {
                    bookList3HViewGroup2.setVisibility(View.VISIBLE);

                    bookList3HViewGroup2.setBookInfo(list.subList(3, 6), mShowFreeInfo);
                    bookList3HViewGroup2.setItemClickListener(new BookList3HViewGroup.BookItemClickListener() {
                        @Override
                        public void onItemClick(View view, BookItem item, int position) {
                            if (item.getRedirectId() > 0) {
                                item.doRedirect(getEvnetListener());
                            } else {
                                item.setStatParams(statItemClick("bid"
                                        , String.valueOf(item.getBid()), position + 3).encode()
                                );
                                item.doClick(getEvnetListener());
                            }
                        }
                    });
                } else {
                    bookList3HViewGroup2.setVisibility(View.GONE);
                }

            } else {
                rootView.setVisibility(View.GONE);
            }

            // One exposure per shown book with index 0 to 5.
            for (int i = 0; i < list.size(); i++) {
                BookItem item = list.get(i);
                exposureStatics(item.getBid() + "", i);
            }

        } else {
            rootView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void doMoreClick() {
        // Uses the free-info flag from the last attachView.
        if (isDiscountColumn()) {
            mMoreQUrl = SecondPageUtils.appendCateType(mMoreQUrl);
        }

        super.doMoreClick();
    }

    private boolean isDiscountColumn() {
        return mShowFreeInfo;
    }

    @Override
    public boolean parseData(JSONObject obj) throws Exception {
        super.parseData(obj);

        JSONArray jsonArray = obj.optJSONArray("list");
        if (jsonArray != null) {
            int length = jsonArray.length();
            // With fewer than six entries nothing is parsed and the old items stay; the method
            // still returns isShowColumn().
            if (length > 0 && length >= displayCount()) {
                if (getItemList() != null) {
                    getItemList().clear();
                }
                for (int i = 0; i < length; i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    BookItemDetail bookitem = new BookItemDetail();
                    // The source bid is set before parseData fills in the rest of the item.
                    bookitem.setFromBid(mFromBid);
                    bookitem.parseData(jsonObject);

                    addItem(bookitem);
                }
                Bundle bundle = this.getBindPage().getEnterBundle();

                String bids = bundle != null ? bundle.getString("bids") : null;
                // With pinned bids no batch is drawn, so attachView shows the pinned order first.
                if (TextUtils.isEmpty(bids)) {
                    this.initRandomItem(true);
                }
            }
        }

        return isShowColumn();
    }

    @Override
    protected int displayCount() {
        return 6;
    }

    @Override
    public void refresh() {
        // Drawing a new batch makes attachView show other books. Pinned bids are already
        // empty by then.
        initRandomItem(false);

        if (getRootView() != null) {
            attachView();
        }
    }

    /**
     * Unlike the one-row card, each draw covers the whole list, so a new batch may repeat books
     * already shown.
     */
    private void initRandomItem(boolean needShowTime) {
        int size = getItemList().size();
        if (size == 0) {
            return;
        }
        mRefreshIndex = getRandomListIndex(displayCount(), size, needShowTime && isExpired());
    }

    private void exposureStatics(String bid, int index) {
        statItemExposure("bid", bid, index);
    }

    /**
     * Builds a map with "did" as the bid, "dt" fixed to "bid" and "pos" as the position in text.
     */
    private Map<String, String> getClickStatics(String bid, int index) {
        Map<String, String> params = new HashMap<>();
        params.put("did", bid + "");
        params.put("dt", "bid");
        params.put("pos", index + "");
        return params;
    }

}
