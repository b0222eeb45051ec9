/*
 * Builds the PK reply page. parseComment records pkStatus and then decides whether the base class
 * parses the comment at all, and addCards turns the replylist and hotreplylist sections into
 * CommonReplyCard objects tagged "BOOK_PK_REPLY". addLocalReply inserts a locally built reply
 * right after the card carrying the "REPLY_TITLE" signal. copyFrom carries pkStatus across pages
 * along with the base class's paging state.
 */
package com.qq.reader.module.sns.reply.comment;

import android.os.Bundle;

import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.appconfig.AppSwitches;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.login.model.LoginUser;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.module.bookstore.qnative.BookClubJump;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.bookstore.qnative.card.impl.ReplyChapterHotTitleCard;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;
import com.qq.reader.module.sns.reply.card.CommonReplyCard;
import com.qq.reader.module.sns.reply.card.ReplyCommonTitleCard;
import com.qq.reader.module.sns.reply.fragment.NativeFragmentOfPKComment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PkCommentPage extends ReplyCommentPage {
    public final String hotReplyListType = "hotreplylist";
    /**
     * Read from "pkStatus" in parseComment, defaulting to 0, and carried over by copyFrom.
     */
    public int pkStatus;

    public PkCommentPage(Bundle bundle) {
        super(bundle);
    }

    @Override
    public String buildUrl(Bundle params) {
        BookClubJump bookClubJump = new BookClubJump(params);
        int floorIndex = params.getInt("floor_index", 2147473647);
        int floorNext = params.getInt("floor_next", -20);
        int ctype = params.getInt("CTYPE", 11);
        String url = "nativepage/comment/replistByIndex?index=" + floorIndex + "&next=" + floorNext + "&ctype=" + ctype;
        // The path is joined to AppConfig2.SERVER_URL; with no bundle values it reads
        // index=2147473647&next=-20&ctype=11.
        return bookClubJump.buildUrlWithBase(AppConfig2.SERVER_URL,url);
    }

    /**
     * The cast requires other to be a PkCommentPage. pkStatus is copied in both replace and merge
     * modes, after the base class has handled the paging fields.
     */
    @Override
    public void copyFrom(NativePageBase other, boolean replace) {
        super.copyFrom(other, replace);
        pkStatus = ((PkCommentPage)other).pkStatus;
    }

    @Override
    public void parseComment(JSONObject jsonObject) {
        pkStatus = jsonObject.optInt("pkStatus",0);
        // When pkStatus is 2 the base parse is skipped, so cmr, toplimit, the comment flags,
        // userUid and replyCount keep their earlier values, and NativeServerPage's parse does not
        // run.
        if (pkStatus != 2)
            super.parseComment(jsonObject);
    }

    @Override
    protected void addCards(JSONObject jsonObject, JSONObject dataJson) {
        try {
            String typeName = jsonObject.getString("type");
            String type = typeName.toLowerCase();
            if (replyListType.equals(type)) {//回复列表
                JSONArray cardsArray = dataJson.optJSONArray(typeName);
                String title = jsonObject.optString("title", null);
                // With headers hidden no card gets the REPLY_TITLE signal, so addLocalReply then
                // inserts at index 0.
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
                    // Both counters take the count of accepted entries; for example, 20 entries
                    // with one rejected by createCard give 19.
                    cardCount = loadedCount = cardList.size();
                    cards.addAll(cardList);
                    if (cardList.size() > 0) {
                        // maxFloorIndex never drops below floorIndex, while minFloorIndex is
                        // overwritten with the last card's floor.
                        maxFloorIndex = Math.max(floorIndex, ((BaseCommentCard) cardList.get(0)).getFloorIndex());
                        minFloorIndex = ((BaseCommentCard) cardList.get(cardList.size() - 1)).getFloorIndex();
                    }
                }
            } else if (!shouldHideHeaderCards() && hotReplyListType.equals(type)) {  // 热门评论
                if (floorIndex == 2147473647) { //热门评论只在第一页显示
                    JSONArray cardsArray = dataJson.optJSONArray(typeName);
                    String title = jsonObject.optString("title", null);
                    // The hot title card needs a title key, and the hot reply cards are appended
                    // without counting toward cardCount, loadedCount or the floor range.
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
                        cards.addAll(cardList);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when fillData rejects the entry, so callers skip it. Accepted cards get the
     * event listener, and userUid as mCommentUid.
     */
    @Override
    protected BaseCommentCard createCard(JSONObject jsonObject) {
        CommonReplyCard card = new CommonReplyCard(this, "BOOK_PK_REPLY", getCtype());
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
     * Builds a reply object in the shape createCard reads: the fake reply id, zero counters,
     * status 6, agreestatus -1 and the current clock in both timestamp fields. It carries no
     * nested "reply" object.
     */
    private JSONObject buildReplyJson(Bundle bundle) {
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
            // When nobody is logged in, "user" stays an empty object.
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
            ret.put("agree", 0);
            ret.put("top", 0);
        } catch (JSONException e) {
            // On a JSONException the partly built object is still returned.
            Logger.w(logTag, e.getMessage());
        }

        return ret;
    }

    /**
     * The card goes after the REPLY_TITLE card, or to index 0 when that card is absent, and
     * replyCount and cardCount each rise by one.
     */
    @Override
    public void addLocalReply(Bundle bundle) {
        JSONObject jsonObject = buildReplyJson(bundle);
        addCardAfterSignal("REPLY_TITLE", jsonObject);
    }

    @Override
    public Class getFragmentClass() {
       return NativeFragmentOfPKComment.class;
    }

}
