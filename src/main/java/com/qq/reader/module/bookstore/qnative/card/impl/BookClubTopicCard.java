/*
 * Binds one book-club post to its row: parseData copies the JSON fields into the public fields,
 * and attachView later writes them into the layout's text views and sets the tap handler on the
 * root. The tap handler is built once, in the constructor, through an overridable factory, so
 * subclasses change what a tap does without touching the binding. When the post has a topic with a
 * name, the content is shown with the formatted topic tag in front. Subclasses can also drop the
 * side padding of the book line.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.common.utils.NumberFormatUtils;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.bookstore.qnative.item.UserNode;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.topiccomment.bean.TopicCommentBean;
import com.qq.reader.module.topiccomment.text.TopicTextHelper;
import com.ixlefen.fangtang.R;

import org.json.JSONObject;

/**
 * A post of the book club under a topic: the writer, title and content (with the topic's tag in
 * front) and the reply count. A tap on the post runs {@link #mContentListener}, which subclasses
 * make in {@link #createContentListener()}. Its JSON: commentid, bid, title, content, replycount,
 * user, and topic {id, name} when the post belongs to a topic.
 */
public class BookClubTopicCard extends BaseCommentCard {
    public String mId;
    public long mBookid;
    public String mTitle;
    public String mContent;
    public int mReplycount;
    /**
     * Starts as an empty node so attachView can read nickname even before parseData runs;
     * parseData replaces it with a node built from the "user" object.
     */
    public UserNode contentUserNode = new UserNode();
    /** The topic the post belongs to; null when it has none. */
    public TopicCommentBean mForceTopicBean;
    protected final View.OnClickListener mContentListener;

    public BookClubTopicCard(NativePage bindPage, String statParam, int ctype, int position) {
        super(bindPage, statParam, ctype);
        setPosition(position);
        // createContentListener runs inside this constructor, which a subclass constructor calls
        // before its own field initializers run, so an override must not depend on the subclass's
        // fields.
        mContentListener = createContentListener();
    }

    /** What a tap on the post does; the default does nothing. */
    protected View.OnClickListener createContentListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };
    }

    /** Whether the book line under the post keeps its padding. */
    protected boolean isShowBookInfoPadding() {
        return true;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.topic_bookclubitem;
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        // optString gives "" for a missing key, so mId is never null and the emptiness check below
        // decides the card id.
        mId = json.optString("commentid");
        mBookid = json.optLong("bid");
        mTitle = json.optString("title");
        mContent = json.optString("content");
        mReplycount = json.optInt("replycount");
        contentUserNode = new UserNode(json.optJSONObject("user"));
        JSONObject topic = json.optJSONObject("topic");
        if (topic != null) {
            // Only a non-null "topic" object sets the bean; without one the field keeps its
            // earlier value, which is null on a new card.
            mForceTopicBean = new TopicCommentBean(topic.optString("name"), topic.optLong("id"));
        }
        parseKols(json);
        // The signal is set only when non-empty, so a card keeps any signal it already had.
        if (!TextUtils.isEmpty(json.optString("signal"))) {
            setSignal(json.optString("signal"));
        }
        // Example: commentid "" with signal "s1" gives card id "s1"; commentid "c9" gives "c9"
        // whatever the signal is.
        setCardId(TextUtils.isEmpty(mId) ? getSignal() : mId);
        return true;
    }

    @Override
    public void attachView() {
        View root = getRootView();
        TextView name = ViewUtils.findView(root, R.id.bookclub_username);
        TextView title = ViewUtils.findView(root, R.id.bookclub_title);
        TextView content = ViewUtils.findView(root, R.id.bookclub_content);
        TextView replies = ViewUtils.findView(root, R.id.bookclub_replycount);
        name.setText(contentUserNode.nickname);
        // An empty title is GONE, so it takes no space in the row.
        title.setVisibility(TextUtils.isEmpty(mTitle) ? View.GONE : View.VISIBLE);
        title.setText(mTitle);
        CharSequence text = mContent;
        // The tag is added only for a topic with a non-empty name, e.g. name "N" shows
        // formatTopicTag("N") followed by the content.
        if (mForceTopicBean != null && !TextUtils.isEmpty(mForceTopicBean.getAggTopicName())) {
            text = TopicTextHelper.formatTopicTag(mForceTopicBean.getAggTopicName()) + mContent;
        }
        content.setText(text);
        replies.setText(NumberFormatUtils.formatCount(mReplycount));
        View bookInfo = ViewUtils.findView(root, R.id.bookclub_bookinfo);
        // Only the left and right padding are zeroed; top and bottom are read back and kept. The
        // null check covers layouts without a book line.
        if (bookInfo != null && !isShowBookInfoPadding()) {
            bookInfo.setPadding(0, bookInfo.getPaddingTop(), 0, bookInfo.getPaddingBottom());
        }
        // The whole row is the tap target, and it uses the single listener made in the
        // constructor.
        root.setOnClickListener(mContentListener);
    }
}
