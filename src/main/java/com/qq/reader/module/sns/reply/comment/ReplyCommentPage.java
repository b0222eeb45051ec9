/*
 * Base for paged reply lists under one comment. It holds the paging window, the reply counters and
 * comment state parsed from the server JSON. Subclasses supply createCard, which turns reply JSON
 * into a card or null, and addLocalReply. The insert and remove helpers keep replyCount and
 * cardCount in step with the card list. copyFrom either replaces all of this state from a freshly
 * loaded page or merges its floor range and counts.
 */
package com.qq.reader.module.sns.reply.comment;

import android.os.Bundle;
import android.text.TextUtils;

import com.qq.reader.appconfig.AppSwitches;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.bookstore.qnative.model.reply.ReplyModel;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeServerPage;

import java.util.Iterator;

import org.json.JSONObject;

public abstract class ReplyCommentPage extends NativeServerPage {
    /**
     * Uses the runtime class name, so a subclass logs under its own name.
     */
    protected String logTag = getClass().getSimpleName();

    public int commentCmr = 0;

    /**
     * 置顶回复数上限
     */
    public int topLimit = 0;

    /**
     * 评论精华标记
     */
    public int betterFlag = 0;
    /**
     * 评论置顶标记
     */
    public int topFlag = 0;
    /**
     * 评论状态
     */
    public int commentStatus = 6;

    /**
     * 评论用户封禁标记
     */
    public int blackFlag = 0;

    /**
     * 用户uid
     */
    public String userUid = "";

    //本页的起始index
    public int floorIndex = 1;
    //分页步长，其绝对值为每页回复数
    public int floorNext = 20;

    /**
     * -1 until a replylist section with at least one card sets it.
     */
    public int minFloorIndex = -1;

    /**
     * Starts at the same value as the floor_index default, and copyFrom's merge keeps the larger
     * value.
     */
    public int maxFloorIndex = 2147473647;
    public int replyCount = 0;//回复总数
    public int loadedCount = 0;//当前页面加载的回复总数

    public String commentUid;//评论的uid

    public final String replyListType = "replylist";

    protected int ctype;

    public ReplyModel replyModel;

    /**
     * Counts reply cards only: set from the replylist section, changed by insert and remove, and
     * summed by copyFrom; header cards are not counted.
     */
    public int cardCount;

    public ReplyCommentPage(Bundle bundle) {
        super(bundle);
        // In debug builds a missing CTYPE fails at once; otherwise getInt yields 0.
        if (AppSwitches.isDebug && !bundle.containsKey("CTYPE")){
            throw new RuntimeException("当前commentPage不含有ctype");
        }
        ctype = bundle.getInt("CTYPE");
        floorIndex = bundle.getInt("floor_index", 2147473647);
        floorNext = bundle.getInt("floor_next", 20);
        replyModel = new ReplyModel();
    }

    /**
     * Merge example: cardCount 20 and another page that loaded 15 give 35, replyCount takes the
     * other page's total, and the floor range widens. Merging a page that has no cards changes
     * nothing.
     */
    @Override
    public void copyFrom(NativePageBase other, boolean replace) {
        ReplyCommentPage otherPage = (ReplyCommentPage) other;
        if (replace) {//整体替换分页与评论状态，否则只合并分页范围
            floorIndex = otherPage.floorIndex;
            floorNext = otherPage.floorNext;
            minFloorIndex = otherPage.minFloorIndex;
            maxFloorIndex = otherPage.maxFloorIndex;
            replyCount = otherPage.replyCount;
            loadedCount = otherPage.loadedCount;
            cardCount = otherPage.cardCount;

            commentCmr = otherPage.commentCmr;
            topLimit = otherPage.topLimit;
            betterFlag = otherPage.betterFlag;
            topFlag = otherPage.topFlag;
            commentStatus = otherPage.commentStatus;
            blackFlag = otherPage.blackFlag;
        } else {
            if (otherPage.getCards().size() > 0) {
                minFloorIndex = Math.min(minFloorIndex, otherPage.minFloorIndex);
                maxFloorIndex = Math.max(maxFloorIndex, otherPage.maxFloorIndex);

                replyCount = otherPage.replyCount;
                loadedCount = otherPage.loadedCount;
                cardCount += loadedCount;
            }
        }
    }

    @Override
    public boolean isListEmpty() {
        if (cardCount == 0) {
            return true;
        }
        return false;
    }

    /**
     * The comment flags and userUid are read only when both "comment" and "comment.user" exist;
     * otherwise they keep their earlier values.
     */
    @Override
    public void parseComment(JSONObject jsonObject) {
        commentCmr = jsonObject.optInt("cmr");
        topLimit = jsonObject.optInt("toplimit");
        commentUid = jsonObject.optString("commentuid");
        JSONObject jsonObjectComment = jsonObject.optJSONObject("comment");
        if (jsonObjectComment != null){
            JSONObject jsonObjectUser = jsonObjectComment.optJSONObject("user");
            if (jsonObjectUser != null){
                userUid = jsonObjectUser.optString("uid");
                blackFlag = jsonObjectUser.optInt("black");
                topFlag = jsonObjectComment.optInt("top");
                betterFlag = jsonObjectComment.optInt("better");
                commentStatus = jsonObjectComment.optInt("status");
            }
        }
        replyCount = jsonObject.optInt("replycount");
        super.parseComment(jsonObject);
    }


    @Override
    public boolean isPageFull() {
        return loadedCount >= Math.abs(floorNext);
    }


    @Override
    public void setLastUpdateTime(long updateTime) {
        this.lastUpdateTime = updateTime;
    }

    protected abstract BaseCommentCard createCard(JSONObject jsonObject);

    /**
     * If no card has the signal, indexOfSignal returns -1, so the card is inserted at index 0.
     */
    public void addCardAfterSignal(String notifiAction, JSONObject jsonObject) {
        int addIndex = indexOfSignal(notifiAction);
        insertCard(addIndex + 1, jsonObject);
        replyCount++;
        cardCount++;
    }

    public void addCardAt(int index, JSONObject jsonObject) {
        insertCard(index, jsonObject);
        replyCount++;
        cardCount++;
    }

    /**
     * The counts drop only when a card was removed, and both are clamped at zero.
     */
    public int removeCardBySignal(String signal) {
        int index = removeCardAndGetIndex(signal);
        if (index != -1) {
            replyCount--;
            cardCount--;
            if (replyCount < 0) {
                replyCount = 0;
            }
            if (cardCount < 0) {
                cardCount = 0;
            }
        }
        return index;
    }

    public abstract void addLocalReply(Bundle bundle);

    /**
     * The index is clamped: with 5 cards, 9 becomes 5 and -3 becomes 0. A null from createCard
     * inserts nothing.
     */
    private void insertCard(int index, JSONObject jsonObject) {
        BaseCommentCard card = createCard(jsonObject);
        if (card != null) {
            int listSize = cards.size();
            if (index > listSize) {
                index = listSize;
            } else if (index < 0) {
                index = 0;
            }
            cards.add(index, card);
            cardMap.put(card.getCardId(), card);
        }
    }

    /**
     * Linear scan returning the first match. Each card is cast to BaseCommentCard, so every card
     * before a match must be one.
     */
    public int indexOfSignal(String signal) {
        int size = cards.size();
        for (int i = 0; i < size; i++) {
            if (signal.equals(((BaseCommentCard) cards.get(i)).getSignal())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * index tracks the position of the card the iterator just returned. Only the first match is
     * removed, and -1 comes back for an empty signal or no match.
     */
    private int removeCardAndGetIndex(String signal) {
        int index = -1;
        if (!TextUtils.isEmpty(signal)) {
            Iterator<BaseCard> iterator = cards.iterator();
            while (iterator.hasNext()) {
                index++;
                if (signal.equals(((BaseCommentCard) iterator.next()).getSignal())) {
                    iterator.remove();
                    return index;
                }
            }
        }
        return -1;
    }

    public int getCtype() {
        return ctype;
    }

}
