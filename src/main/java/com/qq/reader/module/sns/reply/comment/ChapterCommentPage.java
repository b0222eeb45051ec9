/*
 * Builds the chapter-comment reply page. buildUrl turns the bundle's paging values into a request
 * path, and addCards turns each typed section of the response into cards: header cards, hot
 * replies and the paged reply list. Only the "replylist" section updates the counters and floor
 * range that the base class uses for paging. addLocalReply builds a reply JSON from a bundle and
 * inserts its card right after the card tagged "REPLY_TITLE", which addCards creates only when
 * that section has a title and headers are shown.
 */
package com.qq.reader.module.sns.reply.comment;

import android.os.Bundle;

import com.qq.reader.appconfig.AppSwitches;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.login.model.LoginUser;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.module.bookstore.qnative.BookClubJump;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.bookstore.qnative.card.impl.BookScoreCard;
import com.qq.reader.module.bookstore.qnative.card.impl.ReplyChapterHotTitleCard;
import com.qq.reader.module.bookstore.qnative.card.impl.WriterDynamicChapterCommentCard;
import com.qq.reader.module.bookstore.qnative.item.ReplyItem;
import com.qq.reader.module.sns.question.card.AuthorAskBigCard;
import com.qq.reader.module.sns.reply.card.BookClubChapterEndActivityCard;
import com.qq.reader.module.sns.reply.card.CommonReplyCard;
import com.qq.reader.module.sns.reply.card.ReplyCommonTitleCard;
import com.qq.reader.module.sns.reply.fragment.NativeFragmentOfChapterComment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChapterCommentPage extends ReplyCommentPage {
    /**
     * Lower-case section names, compared with the response's "type" value after toLowerCase.
     */
    public final String scoreType = "score";
    public final String hotReplyListType = "hotreplylist";


    public ChapterCommentPage(Bundle bundle) {
        super(bundle);
    }

    @Override
    public String buildUrl(Bundle params) {
        BookClubJump bookClubJump = new BookClubJump(params);
        // With no paging keys and QA not shown, the path reads
        // index=2147473647&next=-20&…&authortalk=1; the index default matches the constructor's
        // floor_index default.
        int floorIndex = params.getInt("floor_index", 2147473647);
        int floorNext = params.getInt("floor_next", -20);
        int ctype = params.getInt("CTYPE");
        boolean isShowQA = params.getBoolean("LOCAL_STORE_KEY_IS_SHOW_QA");
        // authortalk is the inverse of the QA flag: 0 when LOCAL_STORE_KEY_IS_SHOW_QA is true, 1
        // when it is false or absent, since getBoolean then yields false.
        int authoRtALK;
        if (isShowQA){
            authoRtALK = 0;
        } else {
            authoRtALK = 1;
        }
        long parentChapterUuid = params.getLong("URL_BUILD_PERE_CHAPTER_UUID");
        String url = "nativepage/comment/chapter?index=" + floorIndex + "&next=" + floorNext + "&ctype=" + ctype
                + "&chapterUuid="
                + parentChapterUuid + "&authortalk=" + authoRtALK;
        return bookClubJump.buildUrl(url);
    }


    /**
     * Handles one section: jsonObject carries its type and optional title, and dataJson holds
     * payloads keyed by the original type name. Matching ignores case but lookups keep typeName,
     * so type "hotReplyList" matches hotReplyListType while its array is read from
     * dataJson["hotReplyList"].
     */
    @Override
    protected void addCards(JSONObject jsonObject, JSONObject dataJson) {
        try {
            // getString throws when "type" is absent; the catch below then skips the whole
            // section.
            String typeName = jsonObject.getString("type");
            String type = typeName.toLowerCase();
            // The score, activity, hot-reply and author Q&A branches are skipped when
            // shouldHideHeaderCards() is true; the replylist and authoridea branches are not gated
            // by it.
            if (!shouldHideHeaderCards() && scoreType.equals(type)) {
                BaseCard card = new BookScoreCard(this, "BookScoreCard", getCtype());
                card.fillData(dataJson);
                card.setEventListener(getEventListener());
                cards.add(card);
            } else if (!shouldHideHeaderCards() && "activity".equals(type)) {
                BaseCard card = new BookClubChapterEndActivityCard(this, "BookClubChapterEndActivityCard", ctype);
                card.fillData(dataJson);
                card.setEventListener(getEventListener());
                cards.add(card);
            } else if (!shouldHideHeaderCards() && hotReplyListType.equals(type)) {
                // Hot replies are built only while floorIndex still equals the value the
                // constructor assigns when the bundle has no floor_index.
                if (floorIndex == 2147473647) {
                    JSONArray cardsArray = dataJson.optJSONArray(typeName);
                    String title = jsonObject.optString("title", null);
                    if (title != null) {
                        BaseCard card = new ReplyChapterHotTitleCard(this, "ReplyChapterHotTitleCard", ctype);
                        card.fillData(jsonObject);
                        card.setEventListener(getEventListener());
                        cards.add(card);
                    }
                    if (cardsArray != null) {
                        List<BaseCard> cardList = new ArrayList<BaseCard>();
                        for (int i = 0; i < cardsArray.length(); i++) {
                            BaseCard card = createCard(cardsArray.optJSONObject(i));
                            if (card != null) {
                                cardList.add(card);
                            }
                        }
                        // Hot reply cards leave cardCount, loadedCount and the floor range
                        // untouched, so they don't count toward isListEmpty or isPageFull.
                        cards.addAll(cardList);
                    }
                }
            } else if (replyListType.equals(type)) {
                JSONArray cardsArray = dataJson.optJSONArray(typeName);
                String title = jsonObject.optString("title", null);
                // With headers hidden no card carries REPLY_TITLE, so addLocalReply later inserts
                // at index 0.
                if (title != null && !shouldHideHeaderCards()) {
                    ReplyCommonTitleCard card = new ReplyCommonTitleCard(this, "ReplyCommonTitleCard", ctype);
                    card.fillData(jsonObject);
                    card.setEventListener(getEventListener());
                    card.setSignal("REPLY_TITLE");
                    cards.add(card);
                    cardMap.put(card.getCardId(), card);
                }
                if (cardsArray != null) {
                    List<BaseCard> cardList = new ArrayList<BaseCard>();
                    for (int i = 0; i < cardsArray.length(); i++) {
                        BaseCard card = createCard(cardsArray.optJSONObject(i));
                        if (card != null) {
                            cardList.add(card);
                        }
                    }
                    // Both counters take the number of entries that createCard accepted. For
                    // example, 20 entries with 2 rejected give 18, which isPageFull then compares
                    // with |floorNext|.
                    cardCount = loadedCount = cardList.size();
                    cards.addAll(cardList);
                    if (cardList.size() > 0) {
                        // maxFloorIndex is the larger of floorIndex and the first card's floor,
                        // and minFloorIndex is the last card's floor. For example, floorIndex 40
                        // with floors 40 down to 21 gives max 40 and min 21.
                        maxFloorIndex = Math.max(floorIndex, ((BaseCommentCard) cardList.get(0)).getFloorIndex());
                        minFloorIndex = ((BaseCommentCard) cardList.get(cardList.size() - 1)).getFloorIndex();
                    }
                }
            } else if (!shouldHideHeaderCards() && "authortalk".equals(type)) {
                //作家问答
                BaseCard card = new AuthorAskBigCard(this, "authortalk", getCtype());
                JSONObject jsonObject1 = dataJson.optJSONObject(typeName);
                // The Q&A card is kept only when fillData reports success, and it is then
                // registered in cardMap under its type.
                if (card.fillData(jsonObject1)) {
                    card.setEventListener(getEventListener());
                    cards.add(card);
                    cardMap.put(card.getType(), card);
                }
            } else if ("authoridea".equals(type)) {
                //作家动态
                JSONObject authorIdea = dataJson.optJSONObject("authorIdea");
                if (authorIdea != null) {
                    JSONArray pics = authorIdea.optJSONArray("pics");
                    // A non-empty pics array selects variant "1", and an absent or empty one
                    // selects "2"; both are filled, wired and registered in cardMap the same way.
                    if (pics != null && pics.length() > 0) {
                        BaseCard card = new WriterDynamicChapterCommentCard(this, "1");
                        card.fillData(authorIdea);
                        card.setEventListener(getEventListener());
                        cards.add(card);
                        cardMap.put(card.getType(), card);
                    } else {
                        BaseCard card = new WriterDynamicChapterCommentCard(this, "2");
                        card.fillData(authorIdea);
                        card.setEventListener(getEventListener());
                        cards.add(card);
                        cardMap.put(card.getType(), card);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Class getFragmentClass() {
        return NativeFragmentOfChapterComment.class;
    }

    /**
     * Returns null when fillData rejects the entry, and every caller skips a null. mCommentUid
     * gets userUid, which holds the uid that parseComment last read, or "" before any parse.
     */
    @Override
    protected BaseCommentCard createCard(JSONObject jsonObject) {
        CommonReplyCard card = new CommonReplyCard(this, "CHAPTER_REPLY", getCtype());
        boolean fillCard = card.fillData(jsonObject);
        if (fillCard) {
            card.setEventListener(getEventListener());
            card.mCommentUid = userUid;
            if (AppSwitches.isDebug){
                Logger.e(logTag, card.getClass().getSimpleName() + "index : " + card.getFloorIndex());
            }
            return card;
        }
        return null;
    }

    /**
     * Builds a reply object in the shape createCard reads. It uses the bundle's fake reply id,
     * zero agree, disagree and top counts, status 6, agreestatus -1 and the current clock for both
     * timestamps.
     */
    protected JSONObject buildReplyJson(Bundle bundle) {
        Calendar cale = Calendar.getInstance();
        long time = cale.getTimeInMillis();
        String replyFakeId = bundle.getString("REPLY_FAKE_REPLYID");
        String commentid = bundle.getString("COMMENT_ID");
        String replyuid = bundle.getString("REPLY_UID");
        String replynickname = bundle.getString("REPLY_USER_NAME");
        String content = bundle.getString("REPLY_CONTENT");
        String replyreplyid = bundle.getString("REPLY_ID");
        int replytype = bundle.getInt("REPLY_TYPE");
        String bid = bundle.getString("BID");
        ReplyItem originReplyItem = (ReplyItem) bundle.getParcelable("REPLY_ORIGIN_REPLY");

        JSONObject ret = new JSONObject();
        JSONObject userjo = new JSONObject();
        try {
            ret.put("createTimeStamp", time);
            ret.put("commentid", commentid);
            ret.put("lastreplytime", 0);
            ret.put("createtime", System.currentTimeMillis());
            ret.put("disagree", 0);
            ret.put("replyuid", replyuid);
            ret.put("replynickname", replynickname);
            ret.put("content", content);
            ret.put("replyid", replyFakeId);
            ret.put("replyreplyid", replyreplyid);
            ret.put("replytype", replytype);
            ret.put("status", 6);
            ret.put("agreestatus", -1);
            ret.put("bid", bid);
            // When nobody is logged in, an empty object is still stored under "user".
            if (LoginManager.isLoggedIn()) {
                LoginUser user = LoginManager.getLoginUser();
                userjo.put("uid", user.getUserId());
                userjo.put("nickname", user.getNickName());
                userjo.put("icon", user.getAvatarUrl());
                userjo.put("fanslevel", -1);
                userjo.put("activelevel", -1);
                userjo.put("userlevel", -1);
                userjo.put("isauthor", 0);
            }
            ret.put("user", userjo);
            // When the bundle carries the reply being answered, its nick, content and author are
            // nested under "reply"; this needs originReplyItem.getUser() to be non-null.
            if (originReplyItem != null) {
                JSONObject repliedObj = new JSONObject();
                repliedObj.put("repliednick", originReplyItem.getRepliedNick());
                repliedObj.put("content", originReplyItem.getContent());
                JSONObject uinfo = new JSONObject();
                uinfo.put("uid", originReplyItem.getUser().uid);
                uinfo.put("nickname", originReplyItem.getUser().nickname);
                repliedObj.put("user", uinfo);

                ret.put("reply", repliedObj);
            }
            ret.put("agree", 0);
            ret.put("top", 0);
        } catch (JSONException e) {
            Logger.w(logTag, e.getMessage());
        }

        return ret;
    }

    /**
     * The card goes after the REPLY_TITLE card, or to index 0 when there is none, and replyCount
     * and cardCount each rise by one.
     */
    @Override
    public void addLocalReply(Bundle bundle) {
        JSONObject jsonObject = buildReplyJson(bundle);
        addCardAfterSignal("REPLY_TITLE", jsonObject);
    }

}
