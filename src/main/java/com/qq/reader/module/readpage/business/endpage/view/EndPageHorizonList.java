/*
 * Builds a horizontal strip of end-of-book cards from a JSON response and keeps one shared header
 * title in step with scrolling. loadData parses the "guessyoulike" array into itemList only while
 * the adapter is still empty, puts at most one ad and one book ad at the front, hands the list to
 * the adapter and calls refreshView. The constructor and refreshView both run setupRecyclerView.
 * That method shows or hides the whole strip, sets the header to the card at currentIndex and
 * registers a scroll listener. On scroll, currentIndex follows the last visible card: the header
 * shows that card's title and hides the card's own title, while an approaching next card pushes
 * the header off to the left. setTextColor stores its color so cards built later get the same text
 * state.
 */
package com.qq.reader.module.readpage.business.endpage.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.readpage.ReadPageLifecycle;
import com.qq.reader.module.readpage.business.endpage.data.EndPageDataManager;
import com.qq.reader.module.readpage.business.endpage.view.item.AdItem;
import com.qq.reader.module.readpage.business.endpage.view.item.BookItem;
import com.qq.reader.module.readpage.business.endpage.view.item.EndPageBookAdItem;
import com.qq.reader.module.readpage.business.endpage.view.item.EndPageItem;
import com.qq.reader.module.readpage.business.endpage.view.item.NextBookItem;
import com.qq.reader.readengine.model.IBook;
import com.ixlefen.fangtang.R;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EndPageHorizonList extends LinearLayout implements
    ReadPageLifecycle, EndPageDataManager.EndPageListener
{
    /**
     * Found under the root view after inflation; its layout manager is set in the constructor
     * before the first setupRecyclerView call.
     */
    private EndPageRecyclerView recyclerView;
    /**
     * Created by setupRecyclerView on first use and then re-read from the RecyclerView on every
     * call; loadData relies on the constructor having created it.
     */
    EndPageAdapter adapter;
    /**
     * Built with the application context, horizontal and not reversed; setupRecyclerView and the
     * scroll listener ask it which views sit at currentIndex and its neighbours.
     */
    private LinearLayoutManager layoutManager = new LinearLayoutManager(
        ReaderApplication.getApplicationImp(),
        LinearLayoutManager.HORIZONTAL,
        false);
    private View contentView;
    private TextView titleView;
    private Context context;
    /**
     * Adapter position of the card whose title the header shows; starts at 0 and is moved by the
     * scroll listener to the last visible position.
     */
    private int currentIndex = 0;
    /**
     * Cards in display order, filled by loadData and passed to the adapter again by each
     * setupRecyclerView call that finds items.
     */
    private List<EndPageItem> itemList = new LinkedList<>();
    /**
     * Header title width in pixels, recomputed in setupRecyclerView and on every scroll callback.
     */
    public int titleWidth;
    /**
     * Last color given to setTextColor, reapplied to the adapter after loadData fills it; 0 until
     * set.
     */
    private int textColor;

    /**
     * Inflates the layout into this view, attaches the horizontal layout manager, then calls
     * setupRecyclerView, which creates the adapter; while the adapter is empty the strip and
     * header stay hidden.
     */
    public EndPageHorizonList(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        contentView = LayoutInflater.from(context)
            .inflate(R.layout.endpage_list_horizontal, this);
        titleView = (TextView) contentView.findViewById(R.id.listTitle_tv);
        recyclerView = (EndPageRecyclerView) ViewUtils.findView(getRootView(), R.id.endpage_list_horizontal);
        recyclerView.setLayoutManager(layoutManager);
        setupRecyclerView();
    }

    /**
     * Parses only while the adapter holds no cards, so later calls just pass the book to the
     * adapter and their JSON is ignored. The hasAd and hasBigAd flags keep at most one of each ad
     * type, taking the first one found in the array.
     */
    @Override
    public void loadData(String json, IBook book)
    {
        boolean hasAd = false;
        boolean hasBigAd = false;
        if (book != null)
        {
            adapter.setBook(book);
        }
        if (adapter.getItems()
            .size() == 0)
        {
            // Starts from an empty list so the result holds only cards built from this JSON.
            itemList.clear();
            try
            {
                // Only this constructor throws JSONException here, because the opt lookups below
                // return defaults instead; a malformed string therefore leaves itemList empty.
                JSONObject jsonObject = new JSONObject(json);
                JSONArray array = jsonObject.optJSONArray("guessyoulike");
                if (array != null)
                {
                    for (int i = 0; i < array.length(); i++)
                    {
                        JSONObject objectItem = array.optJSONObject(i);
                        if (objectItem != null)
                        {
                            // A missing type reads as 0 and, like any unknown value, matches no
                            // case and is skipped.
                            int type = objectItem.optInt("type");
                            JSONObject data = objectItem.optJSONObject("data");
                            switch (type)
                            {
                                case 1: //广告
                                    // Only the first type 1 entry is kept; inserting it at index 0
                                    // puts the ad first no matter where it appears in the array.
                                    if (!hasAd)
                                    {
                                        AdItem adItem = new AdItem(context);
                                        adItem.setBookStatus(
                                            getBookStatus(book));
                                        adItem.setImage(
                                            data.optString("image"));
                                        adItem.setAdTitle(
                                            data.optString("adtitle"));
                                        adItem.setImage(
                                            data.optString("image"));
                                        adItem.setAdIntro(
                                            data.optString("adintro"));
                                        adItem.setAid(data.optString("aid"));
                                        adItem.setValue(data.optString("value"));
                                        itemList.add(0, adItem);
                                        hasAd = true;
                                    }

                                    break;
                                case 2: //书籍广告
                                    // Only the first type 2 entry is kept. It goes right after an
                                    // ad that is already placed, else to the front; an ad found
                                    // later inserts at 0 and pushes it to 1, so either order ends
                                    // as ad, book ad, then other cards.
                                    if (!hasBigAd)
                                    {
                                        EndPageBookAdItem adItem = new EndPageBookAdItem(
                                            context);
                                        adItem.setBookStatus(
                                            getBookStatus(book));
                                        adItem.setBookId(data.optString("bid"));
                                        adItem.setAdTitle(
                                            data.optString("adtitle"));
                                        adItem.setTitle(
                                            data.optString("title"));
                                        adItem.setAuthor(
                                            data.optString("author"));
                                        adItem.setSameAuthor(
                                            data.optBoolean("sameAuthor"));
                                        // The cover URL comes from the numeric book id, read with
                                        // optLong, so a missing bid gives 0.
                                        adItem.setCoverUrl(DensityUtil.getBookCoverUrl(
                                            data.optLong("bid")));
                                        adItem.setAdIntro(
                                            data.optString("adintro"));
                                        adItem.setCategory(data.optString(
                                            "catel2name"));
                                        adItem.setSubCategory(
                                            data.optString("catel3name"));
                                        adItem.setWordCount(
                                            data.optString("totalwords"));
                                        adItem.setFree(data.optInt("free"));
                                        adItem.setLimitLeftTime(
                                            data.optString("limitLeftTime"));
                                        adItem.setXmTag(
                                            data.optString("xmtag"));
                                        adItem.setTjTag(
                                            data.optString("tjtag"));
                                        adItem.setNeedOpenOnePrice(
                                            data.optBoolean("needOpenOnePrice",
                                                false));
                                        adItem.setDiscount(
                                            data.optInt("discount"));
                                        adItem.setDiscountPrice(
                                            data.optString("discountPrice"));
                                        adItem.setOriginalPrice(
                                            data.optString("originalPrice"));
                                        if (hasAd)
                                        {
                                            itemList.add(1, adItem);
                                        }
                                        else
                                        {
                                            itemList.add(0, adItem);
                                        }
                                        hasBigAd = true;
                                    }
                                    break;
                                // Entry 0 of the data array becomes the lead next-book card, and
                                // each later entry a smaller book card; all are appended in array
                                // order after any ads already in the list.
                                case 3: //书籍列表
                                    JSONArray dataArray = objectItem
                                        .optJSONArray("data");
                                    JSONObject object1 = dataArray
                                        .optJSONObject(0);
                                    if (object1 != null)
                                    {
                                        NextBookItem bookItem = new NextBookItem(
                                            context);
                                        bookItem.setBookStatus(
                                            getBookStatus(book));
                                        bookItem.setCoverUrl(DensityUtil.getBookCoverUrl(
                                            object1.optLong("bid")));
                                        bookItem.setWordCount(
                                            object1.optString("totalWords"));
                                        bookItem.setSubCategory(
                                            object1.optString("catel3name"));
                                        bookItem.setCategory(
                                            object1.optString("catel2name"));
                                        bookItem.setBookId(
                                            object1.optString("bid"));
                                        bookItem
                                            .setTitle(object1.optString("title"));
                                        bookItem.setAuthor(
                                            object1.optString("author"));
                                        // finished is compared with 1, so any other number reads
                                        // as not finished.
                                        bookItem.setFinish(
                                            object1.optInt("finished") == 1);
                                        bookItem
                                            .setIntro(object1.optString("intro"));
                                        bookItem.setFree(
                                            object1.optInt("free"));
                                        bookItem.setRating(
                                            object1.optInt("discount"));
                                        bookItem.setLimitLeftTime(
                                            object1.optString("limitLeftTime"));
                                        bookItem.setXmTag(
                                            object1.optString("xmtag"));
                                        bookItem.setTjTag(
                                            object1.optString("tjtag"));
                                        bookItem.setRecommendFlag(
                                            object1.optBoolean("needOpenOnePrice",
                                                false));
                                        bookItem.setDiscountPrice(
                                            object1.optString("discountPrice"));
                                        bookItem.setOriginalPrice(
                                            object1.optString("originalPrice"));
                                        bookItem.setDiscount(
                                            object1.optInt("discount"));
                                        // stat_params is stored as raw text, and when it is a JSON
                                        // object its alg and origin fields are also copied.
                                        bookItem.setStatParams(
                                            object1.optString("stat_params"));
                                        JSONObject paramsObject = object1
                                            .optJSONObject("stat_params");
                                        if (paramsObject != null)
                                        {
                                            bookItem.setAlgorithm(
                                                paramsObject.optString("alg"));
                                            bookItem.setVipFlag(
                                                paramsObject.optString("origin"));
                                        }
                                        itemList.add(bookItem);
                                    }
                                    // Example: a data array of four entries gives one next-book
                                    // card plus three book cards, with j=1 marked first and j=3
                                    // marked last; with two entries the single book card is marked
                                    // first only, because the last check is an else-if.
                                    for (int j = 1; j < dataArray
                                        .length(); j++)
                                    {
                                        JSONObject object = dataArray
                                            .optJSONObject(j);
                                        BookItem item = new BookItem(context);
                                        item.setBookStatus(
                                            getBookStatus(book));
                                        item.setBookId(object.optString("bid"));
                                        item.setCoverUrl(DensityUtil
                                            .getBookCoverUrl(object.optLong("bid")));
                                        item.setTitle(
                                            object.optString("title"));
                                        item.setSameAuthor(
                                            object.optBoolean("sameAuthor"));
                                        // readpercent is shown as text with a percent sign added,
                                        // so 35 becomes 35%.
                                        item.setReadPercent(
                                            object.optString("readpercent") + "%");
                                        item.setFree(
                                            object.optInt("free"));
                                        item.setDiscount(
                                            object.optInt("discount"));
                                        item.setLimitLeftTime(
                                            object.optString("limitLeftTime"));
                                        item.setXmTag(
                                            object.optString("xmtag"));
                                        item.setTjTag(
                                            object.optString("tjtag"));
                                        item.setNeedOpenOnePrice(
                                            object.optBoolean(
                                                "needOpenOnePrice",
                                                false));
                                        item.setDiscountPrice(
                                            object.optString("discountPrice"));
                                        item.setOriginalPrice(
                                            object.optString("originalPrice"));
                                        item.setStatParams(
                                            object.optString("stat_params"));
                                        JSONObject objStatParams = object
                                            .optJSONObject("stat_params");
                                        if (objStatParams != null)
                                        {
                                            item.setAlgorithm(
                                                objStatParams.optString(
                                                    "alg"));
                                            item.setOrigin(
                                                objStatParams.optString(
                                                    "origin"));
                                        }
                                        if (j == 1)
                                        {
                                            item.setFirst(true);
                                        }
                                        else if (j == dataArray
                                            .length() - 1)
                                        {
                                            item.setLast(true);
                                        }
                                        itemList.add(item);
                                    }
                                    break;
                            }
                        }
                    }
                }
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
            // The adapter receives the list even when parsing stopped early, then gets the stored
            // text color before the redraw.
            adapter.setItems(itemList);
            if (adapter != null)
            {
                adapter.setItemState(textColor);
            }
            refreshView();
        }
    }

    /**
     * Redraws the adapter's items and re-runs setupRecyclerView so visibility, header text and
     * header position match the current list; with no adapter it only invalidates.
     */
    @Override
    public void refreshView()
    {
        if (adapter != null)
        {
            adapter.refreshItems();
            setupRecyclerView();
        }
        invalidate();
    }

    @Override
    public void onPageShown(boolean success)
    {

    }

    @Override
    public void onPageHidden(boolean success)
    {

    }

    /**
     * Shows the strip and header when the adapter has cards and hides both otherwise. With cards,
     * it re-sends itemList, sets the header to the card at currentIndex, places the header 20dp
     * from the left or lets the next card push it out, and adds a scroll listener that repeats
     * this while scrolling.
     */
    protected void setupRecyclerView()
    {

        if (adapter == null)
        {
            adapter = new EndPageAdapter(context);
            recyclerView.setAdapter(adapter);
        }
        // Reading the adapter back from the RecyclerView keeps the field pointing at the adapter
        // that is actually attached.
        adapter = (EndPageAdapter) recyclerView.getAdapter();
        if (adapter.getItems()
            .size() > 0)
        {
            adapter.setItems(itemList);
            adapter.refreshItems();
            recyclerView.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
            // The header text is read from itemList while later lines read the adapter's items, so
            // both must hold the card at currentIndex.
            titleView.setText(itemList.get(currentIndex)
                .getCardTitle());
            titleWidth = titleView.getWidth();
            titleView.setX(DensityUtil.dip2px(20f));

            View view = layoutManager.findViewByPosition(currentIndex);
            View nextView = layoutManager.findViewByPosition(currentIndex + 1);
            View preView = layoutManager.findViewByPosition(currentIndex - 1);
            EndPageItem currentItem = adapter.getItems()
                .get(currentIndex);
            EndPageItem nextItem = null;
            if (adapter.getItems()
                .size() > currentIndex + 1)
            {
                nextItem = adapter.getItems()
                    .get(currentIndex + 1);
            }
            // measure(0, 0) uses an unspecified size, giving the title's natural text width even
            // before layout has run.
            titleView.measure(0, 0);
            titleWidth = titleView.getMeasuredWidth();
            // 下一张卡片靠近时把标题向左推出
            if (nextView != null && nextItem != null)
            {
                // A type 3 next card pushes the header only when its isVisible is true; cards of
                // any other type always can.
                if (nextItem.getItemType() != 3
                    || ((BookItem) nextItem).isVisible())
                {
                    // Worked example with 20dp = 60px: a 200px title and a next card whose left
                    // edge is at 180px give 180 <= 260, so x = -(200 - 180) = -20 and the title's
                    // right edge meets the card at 180; with the card at 300px the title stays at
                    // 60px.
                    if (nextView.getLeft() <= titleWidth + DensityUtil.dip2px(20f))
                    {
                        titleView.setX(
                            -(titleWidth - nextView.getLeft() +
                                DensityUtil.dip2px(0f)));
                    }
                    else
                    {
                        titleView.setX(DensityUtil.dip2px(20f));
                    }
                    titleView.setVisibility(VISIBLE);
                }

            }

            // The listener reads currentIndex and the adapter's items at scroll time, so loadData
            // and earlier scrolls change what it sees.
            recyclerView.addOnScrollListener(
                new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState)
                    {
                        super.onScrollStateChanged(recyclerView, newState);
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy)
                    {
                        super.onScrolled(recyclerView, dx, dy);
                        View view = layoutManager
                            .findViewByPosition(currentIndex);
                        View nextView = layoutManager
                            .findViewByPosition(currentIndex + 1);
                        View preView = layoutManager
                            .findViewByPosition(currentIndex - 1);
                        EndPageItem currentItem = adapter.getItems()
                            .get(currentIndex);
                        EndPageItem nextItem = null;
                        if (adapter != null && adapter.getItems() != null &&
                            adapter.getItems()
                            .size() > currentIndex + 1)
                        {
                            nextItem = adapter.getItems()
                                .get(currentIndex + 1);
                        }
                        titleView.measure(0, 0);
                        titleWidth = titleView.getMeasuredWidth();
                        int viewWidth = titleView.getWidth();
                        // Same push rule as above, evaluated again on every scroll step.
                        if (nextView != null && nextItem != null)
                        {
                            if (nextItem.getItemType() != 3
                                || ((BookItem) nextItem).isVisible())
                            {
                                if (nextView.getLeft() <=
                                    titleWidth + DensityUtil.dip2px(20f))
                                {
                                    titleView.setX(
                                        -(titleWidth - nextView.getLeft() +
                                            DensityUtil.dip2px(0f)));
                                }
                                else
                                {
                                    titleView.setX(DensityUtil.dip2px(20f));
                                }
                                titleView.setVisibility(VISIBLE);
                            }

                        }
                        // Scrolling back: when currentIndex is past the last visible position and
                        // is not 0, the header steps down to that position and the card after it
                        // gets its own title back. When currentIndex equals the last visible
                        // position nothing changes.
                        if (currentIndex >= layoutManager
                            .findLastVisibleItemPosition() &&
                            currentIndex != 0)
                        {
                            if (currentIndex > layoutManager
                                .findLastVisibleItemPosition())
                            {
                                currentIndex = layoutManager
                                    .findLastVisibleItemPosition();

                                View lastView = layoutManager
                                    .findViewByPosition(currentIndex + 1);
                                View current = layoutManager
                                    .findViewByPosition(currentIndex);
                                View pre = layoutManager
                                    .findViewByPosition(currentIndex - 1);
                                // The card that leaves the header position shows its own title
                                // again.
                                if (lastView != null)
                                    lastView.findViewById(R.id.cardTitle_tv)
                                        .setVisibility(VISIBLE);
                                EndPageItem lastItem = adapter.getItems()
                                    .get(currentIndex);
                                EndPageItem nextItemEnd = null;
                                if (adapter.getItems()
                                    .size() > currentIndex + 1)
                                {
                                    nextItemEnd = adapter.getItems()
                                        .get(currentIndex + 1);
                                }
                                if (nextItemEnd != null && lastView != null)
                                {
                                    // An invisible type 3 card keeps its title hidden and is
                                    // marked unselected; any other card shows its title and is
                                    // marked selected.
                                    if (nextItemEnd.getItemType() == 3
                                        &&
                                        !((BookItem) nextItemEnd).isVisible())
                                    {
                                        lastView.findViewById(R.id.cardTitle_tv)
                                            .setVisibility(View.INVISIBLE);
                                        nextItemEnd.setSelected(false);
                                    }
                                    else
                                    {
                                        lastView.findViewById(R.id.cardTitle_tv)
                                            .setVisibility(VISIBLE);
                                        nextItemEnd.setSelected(true);
                                    }
                                }
                                titleView.setText(lastItem.getCardTitle());
                            }
                        }
                        else
                        {
                            // Scrolling forward, or starting at 0: the header follows the last
                            // visible card and that card's own title is hidden. Example: at index
                            // 0, a scroll that makes position 2 the last visible sets currentIndex
                            // to 2, hides card 2's title and shows it in the header at 20dp.
                            currentIndex = layoutManager
                                .findLastVisibleItemPosition();
                            View firstView = layoutManager
                                .findViewByPosition(currentIndex);
                            View last = layoutManager
                                .findViewByPosition(currentIndex + 1);
                            EndPageItem lastItemEnd = adapter.getItems()
                                .get(currentIndex);
                            EndPageItem nextItemEnd = null;
                            if (adapter.getItems()
                                .size() > currentIndex + 1)
                            {
                                nextItemEnd = adapter.getItems()
                                    .get(currentIndex + 1);
                            }
                            firstView.findViewById(R.id.cardTitle_tv)
                                .setVisibility(View.INVISIBLE);
                            lastItemEnd.setSelected(false);
                            titleView.setText(lastItemEnd.getCardTitle());
                            titleWidth = titleView.getWidth();
                            // At index 0 the x set by the push rule above is kept.
                            if (currentIndex != 0)
                                titleView.setX(DensityUtil.dip2px(20f));
                        }
                    }
                });
        }
        else
        {
            recyclerView.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
        }
    }

    /**
     * Maps the book to the status code given to every card: read type 0 gives 2 with a positive
     * net id, else 0; read type 1 gives 2 when finished, else 1; a null book or any other read
     * type gives 0.
     */
    private int getBookStatus(IBook book)
    {
        if (book != null)
        {
            if (book.getReadType() == 0)
            {
                return book.getBookNetId() > 0 ? 2 : 0;
            }
            else if (book.getReadType() == 1)
            {
                return book.isFinish() ? 2 : 1;
            }
        }
        return 0;
    }

    private List<EndPageItem> getItemList()
    {
        return itemList;
    }

    @Override
    public void onNightModeChanged(boolean isNight)
    {

    }

    /**
     * Stores the color so a later loadData can reapply it, pushes it to the existing cards and the
     * header, then redraws.
     */
    @Override
    public void setTextColor(int color)
    {
        this.textColor = color;
        if (adapter != null)
        {
            adapter.setItemState(color);
        }
        titleView.setTextColor(color);
        refreshView();
    }

    @Override
    public void setTitleColor(int color)
    {

    }

    @Override
    public void setPageHeaderColor(int color)
    {

    }
}
