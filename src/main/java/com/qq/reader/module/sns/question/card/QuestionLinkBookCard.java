/*
 * Card that shows one linked book (cover, title, author) in a list item with a checkbox and
 * reports taps to its page. parseData fills the fields from the JSON keys "title", "cover", "bid"
 * and "author". attachView then binds them to the layout from getResLayoutId. When no cover URL is
 * given, getCoverUrl builds one from the book id. A tap sends a function bundle carrying the card
 * position to the event listener and records a stat event with the book id. setPreCheck only takes
 * effect if it is called before the next attachView, and setCheckBox needs attachView to have run
 * first.
 */
package com.qq.reader.module.sns.question.card;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.ixlefen.fangtang.R;

import java.util.HashMap;

import org.json.JSONObject;

public class QuestionLinkBookCard extends BaseCard
{
    /**
     * 如果cover为空，设置bid获取cover，如果bid也为空，不进行任何处理
     */
    private static final String JSON_KEY_NAME = "title";
    private static final String JSON_KEY_COVER = "cover";
    private static final String JSON_KEY_BID = "bid";
    private static final String JSON_KEY_AUTHOR = "author";
    private String mBookName;
    private String mCoverUrl;
    private String mAuthorName;
    private long mBookid;
    private boolean mNeedPreCheck = false;
    public CheckBox mCheckBox;

    public QuestionLinkBookCard(NativePage bindPage, String divId)
    {
        super(bindPage, divId);
    }

    @Override
    public boolean parseData(JSONObject json)
    {
        // optString yields "" and optLong yields 0 for missing keys, so a missing bid reads as 0,
        // which getCoverUrl treats as no id.
        this.mBookName = json.optString(JSON_KEY_NAME);
        this.mCoverUrl = json.optString(JSON_KEY_COVER);
        this.mBookid = json.optLong(JSON_KEY_BID);
        this.mAuthorName = json.optString(JSON_KEY_AUTHOR);
        // No key is required, so parsing always reports success.
        return true;
    }

    @Override
    public void attachView()
    {
        ImageView icon = (ImageView) ViewUtils.findView(getRootView(), R.id.categrory_detail_bookcover);
        setImage(icon, getCoverUrl(), null);

        TextView name = (TextView) ViewUtils.findView(getRootView(), R.id.categrory_detail_bookname);
        name.setText(mBookName);
        name.setVisibility(View.VISIBLE);

        TextView author = (TextView) ViewUtils.findView(getRootView(), R.id.categrory_detail_chaptername);
        author.setText(mAuthorName);
        author.setVisibility(View.VISIBLE);

        // Kept in a field so setCheckBox can change the state after binding.
        mCheckBox = (CheckBox) ViewUtils.findView(getRootView(), R.id.categrory_detail_checkbox);
        getRootView().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The listener decides what to do from function_type and the card's position in
                // the page.
                Bundle bundle = new Bundle();
                bundle.putInt("function_type", 4);
                bundle.putInt("KEY_PAGE_POSTION", getPosition());
                getEvnetListener().doFunction(bundle);
                
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("origin", String.valueOf(mBookid));
                RDM.stat("event_z493", map, ReaderApplication.getApplicationImp());
            }
        });
        
        // 如果默认是选择的，设置选择标志
        if (mNeedPreCheck)
        {
            mCheckBox.setChecked(true);
            // The flag is consumed here, so a later rebind shows the box unchecked unless
            // setPreCheck is called again.
            mNeedPreCheck = false;
        }
        else
        {
            mCheckBox.setChecked(false);
        }
    }

    @Override
    public int getResLayoutId()
    {
        return R.layout.category_detail_list_item;
    }

    public long getBookid()
    {
        return mBookid;
    }

    public String getCoverUrl()
    {
        // The built URL is stored back into mCoverUrl, so later calls return it directly. If there
        // is no cover and bid is 0, the empty or null value is returned unchanged.
        if (TextUtils.isEmpty(mCoverUrl))
        {
            if (mBookid > 0)
            {
                // 根据bookid拼接url
                mCoverUrl = DensityUtil.getBookCoverUrl(Long.valueOf(mBookid));
            }
        }
        return mCoverUrl;
    }
    
    public void setCheckBox(boolean check)
    {
        // mCheckBox is null until attachView runs, so calling this earlier throws
        // NullPointerException.
        mCheckBox.setChecked(check);
    }
    
    public void setPreCheck(boolean need)
    {
        mNeedPreCheck = need;
    }
    
    public long getBookId()
    {
        // Returns the same value as getBookid.
        return mBookid;
    }
    
    public String getBookName()
    {
        return mBookName;
    }
}
