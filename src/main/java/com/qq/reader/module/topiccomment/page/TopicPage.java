/*
 * Holds one topic's detail and its paged posts, and lets the screen edit the shown posts in place.
 * parseData rebuilds mComments from one reply, and addMore appends the next page's posts.
 * removeComment, insertComment and addFakeComment edit mComments. Every change ends in
 * reloadComments, which rebuilds cardList from the header plus mComments, so mComments decides the
 * order and the positions. mTopic keeps the last topic object seen and backs the getters.
 */
package com.qq.reader.module.topiccomment.page;

import android.os.Bundle;
import android.text.TextUtils;

import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.login.model.LoginUser;
import com.qq.reader.module.bookstore.qnative.BookClubJump;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;
import com.qq.reader.module.topiccomment.bean.TopicCommentBean;
import com.qq.reader.module.topiccomment.card.TopicCommentBookClubCard;
import com.qq.reader.module.topiccomment.card.TopicCommentHeaderCard;
import com.qq.reader.module.topiccomment.fragment.NativeFragmentOfTopicDetail;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A topic and the posts under it ("topic/detail?topicId="): the reply's "topic" makes the header
 * card (first page only), each of "commentList" a post card; "pagestamp" addresses the next page
 * and a negative "status" says the topic is unavailable. Posts being sent show as placeholders
 * (their signal as the card id) until the server's copy takes their place.
 */
public class TopicPage extends NativePageBase {
    /**
     * A reply with at least this many posts means another page may follow.
     */
    public static final int PAGE_SIZE = 20;
    private static final String STAT = "topic_detail";

    private JSONObject mTopic = new JSONObject();
    private int mStatus;
    /**
     * Counts every entry of the last reply's commentList, including entries that failed to make a
     * card. For example, 20 entries with one that fails to fill give 19 cards but a count of 20,
     * so a next page is still reported.
     */
    private int mLastCommentCount;
    /** The posts in shown order (the cards after the header). */
    private final List<BaseCard> mComments = new ArrayList<>();

    public TopicPage(Bundle arguments) {
        super(arguments);
    }

    @Override
    public String buildUrl(Bundle bundle) {
        return new BookClubJump(bundle).buildUrl("topic/detail?topicId=" + bundle.getString("topic_comment_id", "0"));
    }

    @Override
    public Class getFragmentClass() {
        return NativeFragmentOfTopicDetail.class;
    }

    @Override
    public void parseData(JSONObject json) {
        super.parseData(json);
        // Each parse describes one page; the posts of earlier pages join through addMore.
        mComments.clear();
        mStatus = json.optInt("status");
        pageStamp = json.optLong("pagestamp");
        JSONObject topic = json.optJSONObject("topic");
        if (topic != null) {
            mTopic = topic;
            // A next-page load must not add a second header, so only the first page builds one.
            if (!"nextpage".equals(arguments.getString("URL_BUILD_PERE_SIGNAL"))) {
                TopicCommentHeaderCard header = new TopicCommentHeaderCard(this, STAT, 0);
                if (header.fillData(topic)) {
                    header.setEventListener(getEventListener());
                    cardList.add(header);
                    cardMap.put(header.getCardId(), header);
                }
            }
        }
        JSONArray list = json.optJSONArray("commentList");
        mLastCommentCount = list == null ? 0 : list.length();
        for (int i = 0; i < mLastCommentCount; i++) {
            BaseCard card = makeComment(list.optJSONObject(i));
            if (card != null) {
                mComments.add(card);
            }
        }
        reloadComments();
    }

    private BaseCard makeComment(JSONObject json) {
        // The index given here is provisional; reloadComments sets the real position.
        TopicCommentBookClubCard card = new TopicCommentBookClubCard(this, STAT, mComments.size());
        if (json == null || !card.fillData(json)) {
            return null;
        }
        card.setEventListener(getEventListener());
        return card;
    }

    /** Puts the header and the posts (in their current order) back into the page's cards. */
    public void reloadComments() {
        // Only a header at index 0 survives. Everything else in cardList is discarded and rebuilt
        // from mComments.
        BaseCard header = cardList.isEmpty() || !(cardList.get(0) instanceof TopicCommentHeaderCard)
                ? null : cardList.get(0);
        cardList.clear();
        if (header != null) {
            cardList.add(header);
        }
        for (int i = 0; i < mComments.size(); i++) {
            BaseCard card = mComments.get(i);
            card.setPosition(i);
            cardList.add(card);
            cardMap.put(card.getCardId(), card);
        }
    }

    /** Removes the post with this id or placeholder signal; its index among the posts, or -1. */
    public int removeComment(String key) {
        // A null or empty key returns -1 at once.
        if (TextUtils.isEmpty(key)) {
            return -1;
        }
        for (int i = 0; i < mComments.size(); i++) {
            BaseCard card = mComments.get(i);
            // Matches either the card id or, for comment cards, the placeholder signal, so one key
            // removes the server's copy or the local placeholder. Only the first match is removed.
            if (key.equals(card.getCardId())
                    || (card instanceof BaseCommentCard && key.equals(((BaseCommentCard) card).getSignal()))) {
                mComments.remove(i);
                cardMap.remove(card.getCardId());
                reloadComments();
                // The returned index lets the caller put the server's post where the placeholder
                // was, through insertComment.
                return i;
            }
        }
        return -1;
    }

    /** Puts the server's post at that index among the posts (the end when beyond it). */
    public void insertComment(int index, JSONObject comment) {
        BaseCard card = makeComment(comment);
        if (card == null) {
            return;
        }
        // Clamps the index: with 5 posts, -2 inserts at 0 and 9 appends at 5.
        mComments.add(Math.max(0, Math.min(index, mComments.size())), card);
        reloadComments();
    }

    /** Shows a post being sent at the top of the posts, keyed by its signal. */
    public void addFakeComment(String body, String signal, TopicCommentBean topic) {
        JSONObject json = new JSONObject();
        try {
            json.put("signal", signal);
            json.put("content", body);
            json.put("topic", new JSONObject().put("id", topic.getId()).put("name", topic.getAggTopicName()));
            LoginUser user = LoginManager.getLoginUser();
            // With no logged-in user the placeholder has no user object.
            if (user != null) {
                json.put("user", new JSONObject().put("uid", user.getUserId())
                        .put("nickname", user.getNickName()).put("icon", user.getAvatarUrl()));
            }
        } catch (JSONException e) {
            // topic is dereferenced above, so it must not be null. If a put fails, no placeholder
            // is shown.
            return;
        }
        // Index 0 puts the placeholder above every post. A placeholder that fails to fill is not
        // shown.
        insertComment(0, json);
    }

    @Override
    public void addMore(NativePage next) {
        super.addMore(next);
        if (next instanceof TopicPage) {
            // The next page's cards move into this page and are re-pointed to this page's
            // listener. The next page's count replaces this page's count, so hasNextPage follows
            // the newest page.
            for (BaseCard card : ((TopicPage) next).mComments) {
                card.setEventListener(getEventListener());
                mComments.add(card);
            }
            mLastCommentCount = ((TopicPage) next).mLastCommentCount;
            reloadComments();
        }
    }

    @Override
    public void copyFrom(NativePage other) {
        super.copyFrom(other);
        // Without the other != this check, copying from itself would clear mComments and then copy
        // from the list it just emptied.
        if (other instanceof TopicPage && other != this) {
            TopicPage page = (TopicPage) other;
            mTopic = page.mTopic;
            mStatus = page.mStatus;
            mLastCommentCount = page.mLastCommentCount;
            mComments.clear();
            // Copies references, so both pages share the same card objects.
            mComments.addAll(page.mComments);
        }
    }

    @Override
    public boolean canLoadMore() {
        // Always true; whether to ask for more is left to hasNextPage.
        return true;
    }

    @Override
    public boolean hasNextPage() {
        return mLastCommentCount >= PAGE_SIZE;
    }

    @Override
    public boolean isListEmpty() {
        // Empty means there are no posts, even when a header is shown.
        return mComments.isEmpty();
    }

    public int getStatus() {
        return mStatus;
    }

    public String getTopicName() {
        return mTopic.optString("name");
    }

    public String getTopicId() {
        return mTopic.optString("id");
    }

    /** The topic's picture (its background). */
    public String getImageUrl() {
        return mTopic.optString("bgUrl");
    }

    /** The topic's introduction. */
    public String getContent() {
        return mTopic.optString("instruction");
    }

}
