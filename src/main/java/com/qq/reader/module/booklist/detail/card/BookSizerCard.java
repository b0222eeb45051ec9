/*
 * Builds the category filter for the book list detail page. parseData turns each categoryCountInfo
 * entry into a CategoryCountItem and puts an "all" entry first, holding categoryId 0 and the
 * page's total count. attachView gives the list to the HorizontalSizer, selects the "all" entry
 * once after each parse, and registers the host BookListDetailActivity as the selection listener.
 * getData and getHorizontalSizer give the activity access to the list and the widget.
 */
package com.qq.reader.module.booklist.detail.card;

import android.view.View;

import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.booklist.detail.model.CategoryCountItem;
import com.qq.reader.module.booklist.detail.activity.BookListDetailActivity;
import com.qq.reader.module.booklist.detail.page.BookListDetailPage;
import com.qq.reader.module.booklist.detail.widget.HorizontalSizer;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.ixlefen.fangtang.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookSizerCard extends BaseCard
{

    /**
     * -1 means no selection is pending. parseData sets 0, and attachView applies it once, then
     * resets it, so later attaches keep the user's current choice.
     */
    private int mSelectPosition = -1;
    private List<CategoryCountItem> data = new ArrayList<CategoryCountItem>();

    public BookSizerCard(NativePage nativePage, String s)
    {
        super(nativePage, s);
    }

    @Override
    public int getResLayoutId()
    {
        return R.layout.booklist_detail_header;
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception
    {
        // Clearing first stops repeated parses from adding to the old items. An absent or empty
        // array leaves the list empty and returns false.
        data.clear();
        boolean result = false;

        JSONArray jsonArray = jsonObject.optJSONArray("categoryCountInfo");
        if (jsonArray != null && jsonArray.length() != 0)
        {
            for (int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject jsonObject1 = jsonArray.optJSONObject(i);
                CategoryCountItem item = new CategoryCountItem();
                item.parseData(jsonObject1);
                data.add(item);
            }
            //将全部加入集合第一个
            CategoryCountItem allItem = new CategoryCountItem();
            allItem.setName("全部");
            NativePage page = getBindPage();
            if (page != null && page instanceof BookListDetailPage)
            {
                // The total is only filled in when the bound page is a BookListDetailPage;
                // otherwise the item keeps its default count.
                allItem.setCount(((BookListDetailPage) page).getTotalCount());
            }
            allItem.setCategoryId(0);

            // Inserting at index 0 shifts every parsed category one place right, so position 0 is
            // always "all".
            data.add(0, allItem);
            mSelectPosition = 0;
            result = true;
        }

        return result;
    }

    @Override
    public void attachView()
    {
        HorizontalSizer sizer = ViewUtils.findView(getRootView(), R.id.horizontal_scroll_view);
        sizer.setData(data);

        View shadow = ViewUtils.findView(getRootView(), R.id.shadow);
        shadow.setVisibility(View.GONE);

        if(mSelectPosition == 0)
        {
            sizer.setSelectPosition(mSelectPosition);
            mSelectPosition = -1;
        }

        if (getEvnetListener().getFromActivity() != null && getEvnetListener().getFromActivity() instanceof
                BookListDetailActivity)
        {
            sizer.setOnItemSelectedListener((BookListDetailActivity)getEvnetListener().getFromActivity());
        }
    }

    public List<CategoryCountItem> getData()
    {
        return data;
    }

    public HorizontalSizer getHorizontalSizer()
    {
        // The widget is looked up from the root view on every call rather than cached.
        return  ViewUtils.findView(getRootView(), R.id.horizontal_scroll_view);
    }
}
