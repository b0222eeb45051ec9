/*
 * Shows a topic list card. parseData reads the title, the "more" URL, the card stat id and the
 * topics from "content", accepting the data only when at least three topics are present.
 * attachView sets the title, hands the topic list to MonthAreaTopicLayout, and wires both topic
 * clicks and the "more" row to URL jumps that record click stats.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.text.TextUtils;
import android.view.View;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.stat.newstat.StatParams;
import com.qq.reader.common.stat.newstat.StatUtil;
import com.qq.reader.common.stat.newstat.statinfo.ClickStatInfo;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.feed.data.impl.FeedBaseCard;
import com.ixlefen.fangtang.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedFirstTopicflowCard extends FeedBaseCard
{
    private static final String TAG = FeedFirstTopicflowCard.class.getSimpleName();
    /**
     * Cleared and refilled by each parseData call and read by attachView.
     */
    private ArrayList<MonthAreaTopicCard.TopicItem> mTopicItems = new ArrayList();
    
    public FeedFirstTopicflowCard(NativePage bindPage, String cardRootName)
    {
        super(bindPage, cardRootName);
    }
    
    @Override
    public int getResLayoutId()
    {
        return R.layout.feed_topicflow_layout;
    }
    
    @Override
    public void attachView()
    {
        // 曝光
        statColumnExposure();
        
        // 标题栏
        CardTitle cardTitle = (CardTitle)ViewUtils.findView(getRootView(), R.id.card_title);
        cardTitle.setCardTitle(0, mTitle, "", null);
        
        MonthAreaTopicLayout topicLayout = (MonthAreaTopicLayout)ViewUtils.findView(getRootView(), R.id.ll_topic_container);
        topicLayout.setVisibility(View.VISIBLE);
        topicLayout.setTopicInfo(mTopicItems);
        // The topic id stored as the subtitle serves as the click stat id; the encoded stat params
        // are added to the topic URL's page path.
        topicLayout.setOnItemClickListener(new MonthAreaTopicLayout.OnItemClickListener()
        {
            @Override
            public void onItemClick(int index, MonthAreaTopicCard.TopicItem item)
            {
                try
                {
                    StatParams statParams = statItemClick("aid", item.getSubtitle(), index);
                    URLCenter.excuteURL(getEvnetListener().getFromActivity(),
                            StatUtil.withJumpPagePath(item.getLinkUrl(), statParams.encode()));
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
        
        // “更多”栏点击事件
        View moreAction = ViewUtils.findView(getRootView(), R.id.localstore_moreaction);
        
        // The "more" row is hidden when no URL was parsed. Its click records a stat but jumps to
        // mQURL without adding stat params.
        if(TextUtils.isEmpty(mQURL))
        {
            moreAction.setVisibility(View.GONE);
        }
        else
        {
            moreAction.setVisibility(View.VISIBLE);
            moreAction.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        statItemClick("jump", null, -1);
                        URLCenter.excuteURL(getEvnetListener().getFromActivity(), mQURL);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
    
    /**
     * 解析数据
     * 
     * @see com.qq.reader.module.feed.data.impl.FeedBaseCard#parseData(JSONObject dataObj)
     */
    @Override
    protected boolean parseData(JSONObject dataObj) throws Exception
    {
        // Returns false when "content" is missing, leaving the previous title, URL and topics
        // unchanged.
        JSONObject dataContent = dataObj.optJSONObject("content");
        if(dataContent != null)
        {
            mTitle = dataContent.optString("title");
            mQURL = dataContent.optString("qurl");
            mCardStatInfo = new ClickStatInfo(dataContent.optString("cid"));
            
            JSONArray array = dataContent.optJSONArray("bookList");
            mTopicItems.clear();
            for(int i = 0; array != null && i < array.length(); i++)
            {
                MonthAreaTopicCard.TopicItem topicItem = new MonthAreaTopicCard.TopicItem();
                // A non-object entry gives null here, and the next call throws; parseData passes
                // that exception on to its caller.
                JSONObject itemObj = array.optJSONObject(i);
                topicItem.setTitle(itemObj.optString("title"));
                topicItem.setIntro(itemObj.optString("pushName"));
                
                // The first topic uses "imageUrl"; later topics prefer "extImageUrl" and fall back
                // to "imageUrl" when it is empty.
                if(0 == i)
                {
                    String url = itemObj.optString("imageUrl");
                    topicItem.setImageUrl(url);
                }
                else
                {
                    String url = itemObj.optString("extImageUrl");
                    if(TextUtils.isEmpty(url))
                    {
                        url = itemObj.optString("imageUrl");
                    }
                    topicItem.setImageUrl(url);
                }
                
                String id = itemObj.optString("topicId");
                topicItem.setSubtitle(id); // 这里存的是tid，不是名字
                
                String qurl = itemObj.optString("qurl");
                topicItem.setLinkUrl(qurl);
                
                mTopicItems.add(topicItem);
            }
            // Fewer than three topics makes the data count as invalid.
            if(mTopicItems.size() >= 3)
            {
                return true;
            }
        }
        return false;
    }
    
   
}
