/*
 * Reads the book list's id, name, intro, counts, edit limits and honor titles from the card JSON
 * into the BookList shared through BookListDetailPage. attachView then draws the title, the book
 * count with creation time, the intro and a row of honor tags from that BookList. A type 2 honor
 * is held apart in firstHonor and shown as a red leading tag with a drumstick icon that the
 * activity handles clicks for. Every other honor becomes a plain tag after it. The constructor
 * casts the page, so it must be a BookListDetailPage.
 */
package com.qq.reader.module.booklist.detail.card;

import android.app.Activity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.common.emotion.EmotionHelper;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.booklist.common.BookList;
import com.qq.reader.module.booklist.detail.activity.BookListDetailActivity;
import com.qq.reader.module.booklist.detail.page.BookListDetailPage;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.view.TagContainerLayout;
import com.ixlefen.fangtang.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookListDetailCard extends BaseCard
{

    /**
     * page and bookList are shared with the page's other cards.
     */
    private BookListDetailPage page;
    private BookList bookList;
    /**
     * Title of the type 2 honor. It is drawn as the first tag and is kept out of the honors list.
     */
    private String firstHonor;

    public BookListDetailCard(NativePage nativePage, String s)
    {
        super(nativePage, s);
        page = (BookListDetailPage) nativePage;
        bookList = page.bookList;

    }

    @Override
    public int getResLayoutId()
    {
        return R.layout.booklist_detail_info;
    }

    @Override
    protected boolean parseData(JSONObject jsonObject)
    {

        // 书单id
        long bsId = jsonObject.optLong("bsid");
        // 书单名
        String bsName = jsonObject.optString("bsName");
        // 描述信息
        String bsIntro = jsonObject.optString("bsIntro");
        int bsStatus = jsonObject.optInt("bsStatus");
        // 书本数量
        int booksCount = jsonObject.optInt("booksCount");
        // 时间简介
        String timeIntro = jsonObject.optString("timeIntro");
        // 评论数量
        int commentCount = jsonObject.optInt("commentCount");
        // 关注数量
        int focusedCount = jsonObject.optInt("focusedCount");
        // 鸡腿数量
        int chickens = jsonObject.optInt("chickens");
        // 收藏状态
        int focused = jsonObject.optInt("focused");

        // 书单上限
        int maxAddBooksNum = jsonObject.optInt("maxAddBooksNum");
        int maxEditLimit = jsonObject.optInt("maxEditLimit");

        int editedCount = jsonObject.optInt("editedCount");

        // Honors are only replaced when the array is non-empty. Otherwise bookList keeps its
        // earlier list and firstHonor keeps its earlier title.
        List<String> mHonorArrays = null;
        JSONArray honorArray = jsonObject.optJSONArray("honors");

        if (honorArray != null && honorArray.length() > 0)
        {
            mHonorArrays = new ArrayList<String>();
            // Example: [{type:2,title:"A"},{type:1,title:"B"}] gives firstHonor "A" and honors
            // ["B"]. With several type 2 entries, the last title wins. If every entry is type 2,
            // the list is empty but not null.
            for (int m = 0; m < honorArray.length(); m++)
            {
                JSONObject json = honorArray.optJSONObject(m);
                int honorType = json.optInt("type");
                if(honorType == 2)// 2：鸡腿榜
                {
                    firstHonor = json.optString("title");
                }else
                {
                    mHonorArrays.add(json.optString("title"));
                }
            }
            bookList.setHonors(mHonorArrays);
        }

        bookList.setId(bsId);
        bookList.setName(bsName);
        bookList.setIntro(bsIntro);
        bookList.setStatus(bsStatus);
        bookList.setBooksCount(booksCount);
        bookList.setTimeIntro(timeIntro);
        bookList.setCommentCount(commentCount);
        // The follow count is stored as a string.
        bookList.setFocusedCount(""+focusedCount);
        bookList.setFocused(focused);

        bookList.setMaxAddBooksNum(maxAddBooksNum);
        bookList.setMaxEditLimit(maxEditLimit);

        bookList.setEditedCount(editedCount);

        bookList.setChickens(chickens);

        return true;
    }

    @Override
    public void attachView()
    {
        TextView tv_title = ViewUtils.findView(getRootView(), R.id.tv_title_booklist_detail);
        TextView tv_time = ViewUtils.findView(getRootView(), R.id.tv_time_booklist_detail);
        TextView tv_desc = ViewUtils.findView(getRootView(), R.id.tv_desc_booklist_detail);

        // Emoticon codes in the name and intro are turned into images sized to the description's
        // text size.
        tv_title.setText(EmotionHelper.parseEmotion(getEvnetListener().getFromActivity(), bookList.getName().trim(), tv_desc.getTextSize()));
        StringBuilder sb = new StringBuilder();
        // For 12 books this reads "共12本，创建于" followed by timeIntro.
        sb.append("共").append(bookList.getBooksCount()).append("本，创建于").append(bookList.getTimeIntro());
        tv_time.setText(sb.toString().trim());
        tv_desc.setText(EmotionHelper.parseEmotion(getEvnetListener().getFromActivity(), bookList.getIntro().trim(), tv_desc.getTextSize()));

        TagContainerLayout tagContainerLayout = ViewUtils.findView(getRootView(), R.id.tag_container_layout);
        // Tags are cleared before being added again, because attachView can run more than once on
        // the same container.
        tagContainerLayout.removeAllTags();
        List<String> honorArray = bookList.getHonors();

        // Whether the row is shown depends only on the honors list being non-null. An empty list
        // with firstHonor set still shows the leading tag alone.
        if(honorArray != null )
        {
            tagContainerLayout.setVisibility(View.VISIBLE);
            if(!TextUtils.isEmpty(firstHonor))
            {
                View view = getFirstTag(firstHonor);
                // The fixed id lets the activity's shared click handler recognise this tag. The
                // handler is only attached when the host activity is BookListDetailActivity.
                view.setId(R.id.booklist_detail_tag);
                Activity context = getEvnetListener().getFromActivity();
                if(context != null && context instanceof BookListDetailActivity)
                {
                    view.setOnClickListener(((BookListDetailActivity)context));
                }
                // Index 0 puts the drumstick tag before the plain tags.
                tagContainerLayout.addView(view, 0);
                // event_Z163 is logged every time this tag is drawn.
                RDM.stat("event_Z163", null, getEvnetListener().getFromActivity());
            }

            for (int i = 0; i < honorArray.size(); i++)
            {
                tagContainerLayout.addView(getCommonTag(honorArray.get(i)));
            }
        }
        else
        {
            tagContainerLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Builds a LinearLayout of the default horizontal orientation, 16dp high, holding a 16dp
     * drumstick icon followed by the title text.
     */
    private View getFirstTag(String title)
    {
        Activity activity = getEvnetListener().getFromActivity();
        LinearLayout container = new LinearLayout(activity);
        container.setBackgroundDrawable(activity.getResources()
               .getDrawable(R.drawable.shape_rectangle_red_2radio));

        ImageView img = new ImageView(activity);
        img.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_booklist_drumstick));

        container.addView(img);
        img.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dip2px(16),DensityUtil.dip2px(16)));

        TextView textView = new TextView(getEvnetListener().getFromActivity());
        textView.setText(title);
        textView.setIncludeFontPadding(false);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                activity.getResources().getDimensionPixelSize(R.dimen.text_size_class_1));
        textView.setTextColor(activity.getResources().getColor(R.color.text_color_c104));
        textView.setPadding(DensityUtil.dip2px(2), 0, DensityUtil.dip2px(2), 0);

        container.addView(textView);

        container.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(16)));
        // addView gave the text view LinearLayout params, so the cast holds. Vertical centring
        // lines the text up with the icon.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)textView.getLayoutParams();
        params.gravity = Gravity.CENTER_VERTICAL;

        return container;
    }

    /**
     * Builds a single TextView tag, 16dp high with centred text, using the same text size, colour
     * and padding as the drumstick tag's text.
     */
    private TextView getCommonTag(String honor)
    {
        Activity activity = getEvnetListener().getFromActivity();
        TextView textView = new TextView(getEvnetListener().getFromActivity());
        textView.setBackgroundDrawable(activity.getResources()
                .getDrawable(R.drawable.shape_rectangle_booklist_tag));
        textView.setText(honor);
        textView.setIncludeFontPadding(false);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                activity.getResources().getDimensionPixelSize(R.dimen.text_size_class_1));
        textView.setTextColor(activity.getResources().getColor(R.color.text_color_c104));
        textView.setPadding(DensityUtil.dip2px(2), 0, DensityUtil.dip2px(2), 0);

        textView.setHeight(DensityUtil.dip2px(16));
        textView.setGravity(Gravity.CENTER);

        return textView;
    }

}
