/*
 * Loads one page of comments for a book paragraph, turns each server entry into a
 * ParagraphCommentCard, and merges the reader's local notes into the same card list. buildUrl
 * forms the request from the bundle, and parseData fills cardList and cardMap, recording each
 * comment id and the last entry's createTime. mergeNotes depends on that state from parseData:
 * commentIds and lastPublishTime, together with the constructor's publish_time bound, decide
 * whether a local note becomes a new card or only updates an existing one. The remaining methods
 * report load results, stop running animations and cancel the page task.
 */
package com.qq.reader.module.readpage.business.paragraphcomment.presenter;

import android.os.Bundle;
import android.text.TextUtils;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.appconfig.AppConfig.CommonConfig;
import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.login.define.LoginPrefs;
import com.qq.reader.common.login.model.LoginUser;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.module.bookstore.qnative.BookClubJump;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;
import com.qq.reader.module.readpage.business.note.NoteItem;
import com.qq.reader.module.readpage.business.note.NoteManager;
import com.qq.reader.module.readpage.business.paragraphcomment.card.ParagraphCommentCard;
import com.qq.reader.module.readpage.business.paragraphcomment.model.CachedComment;
import com.qq.reader.module.readpage.business.paragraphcomment.model.ParagraphComment;
import com.qq.reader.readengine.model.BookNote;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParagraphCommentPage extends NativePageBase {

    private boolean fromAuthorWords;
    /**
     * createTime of the last entry in the latest parse, used as the inclusive lower bound in
     * mergeNotes; it is 0 before any parse, so every non-negative note time passes then.
     */
    private long lastPublishTime = 0;
    /**
     * Exclusive upper bound on note createTime for mergeNotes; the default Long.MAX_VALUE means no
     * bound.
     */
    private long publishTimeLimit = Long.MAX_VALUE;
    /**
     * Ids of the entries from the latest parse; mergeNotes uses them to tell server comments from
     * notes that exist only locally.
     */
    private List<String> commentIds = new ArrayList<>();
    /**
     * True only when the first entry of the latest parse is a hot note.
     */
    private boolean hotNoteFound = false;

    public ParagraphCommentPage(Bundle objBundle) {
        super(objBundle);
        this.publishTimeLimit = objBundle.getLong("publish_time", Long.MAX_VALUE);
    }

    @Override
    public String buildUrl(Bundle extra) {

        BookClubJump bookClubJump = new BookClubJump(extra);
        long bookId = extra.getLong("bookrealid");
        long noteId = extra.getLong("note_uuid");
        int paraOffset= extra.getInt("end_offset");
        int chapterId = extra.getInt("cid");

        // Page size is fixed at 5; for example bookId 12, noteId 0, cid 3 and offset 40 give
        // "bid=12&uuid=0&cid=3&paragraphOffset=40&pagesize=5". Missing long and int keys read as
        // 0.
        String params = "bid=" + bookId + "&uuid=" + noteId + "&cid=" + chapterId + "&paragraphOffset=" + paraOffset +"&pagesize=5";
        if (extra.containsKey("URL_BUILD_PERE_SIGNAL")) {
            params += "&signal=" + extra.getString("URL_BUILD_PERE_SIGNAL");
        }
        String url = bookClubJump.buildUrl(AppConfig2.ServerConfig.PARA_COMMENT_LIST_URL, params);
        return url;
    }


    @Override
    public void parseData(JSONObject jsonObject) {
        super.parseData(jsonObject);
        // Reset so hasHotNote reflects only this response.
        hotNoteFound = false;
        fromAuthorWords = arguments.getBoolean("note_from_authorwords");
        commentIds.clear();
        // The cmr value, 0 when absent, is copied into arguments under paragraph_key_user_type.
        int cmr = jsonObject.optInt("cmr", 0);
        arguments.putInt("paragraph_key_user_type", cmr);
        JSONArray notelist = jsonObject.optJSONArray("notelist");
        if (notelist != null && notelist.length() > 0) {
            for (int i = 0; i < notelist.length(); i++) {
                JSONObject jb = notelist.optJSONObject(i);
                if(jb != null) {
                    // An entry without paraCmtId uses the fixed key "ParagraphCommentCard" in both
                    // commentIds and cardMap.
                    String id = jb.optString("paraCmtId", "ParagraphCommentCard");
                    commentIds.add(id);
                    // Only the last index updates lastPublishTime; if that entry is null, the
                    // earlier value stays.
                    if (i == notelist.length() - 1) {
                        this.lastPublishTime = jb.optLong("createTime", 0L);
                        arguments.putLong("publish_time", this.lastPublishTime);
                    }
                    ParagraphCommentCard itemCard = new ParagraphCommentCard(this, "");
                    itemCard.fillData(jb);
                    itemCard.setFromAuthorWords(fromAuthorWords);
                    itemCard.setEventListener(getEventListener());
                    // Only the entry at index 0 can be pinned, and only when its data marks it as
                    // a hot note.
                    if (i == 0 && itemCard.getData().isHotNote) {
                        itemCard.setToping(true);
                        hotNoteFound = true;
                    }
                    cardList.add(itemCard);
                    cardMap.put(id, itemCard);
                }
            }
        }
    }

    /**
     * A note becomes a new card when its uuid is not in commentIds and lastPublishTime <=
     * createTime < publishTimeLimit. Otherwise it only updates an existing card with the same
     * uuid, or is dropped. Example with lastPublishTime 1000 and limit 5000: an unlisted note at
     * 1200 is added, while an unlisted note at 900 is dropped.
     */
    public void mergeNotes(List<BookNote> bookNotes) {
        boolean sort = false;
        if (bookNotes != null && bookNotes.size() > 0) {
            for (BookNote bookNote : bookNotes) {
                if (bookNote != null) {
                    if (!commentIds.contains(bookNote.getUuid()) && bookNote.getCreateTime() >= lastPublishTime && bookNote.getCreateTime() < publishTimeLimit) {
                        addNoteComment(bookNote);
                        sort = true;
                    } else {
                        ParagraphCommentCard card = (ParagraphCommentCard) cardMap.get(bookNote.getUuid());
                        if (card != null) {
                            card.setNote(bookNote);
                        }
                    }
                }
            }
        }
        try {
            // Sorting runs only when at least one card was added, because new cards are inserted
            // at the front regardless of time.
            if (cardList != null && cardList.size() > 0 && sort) {
                // Pinned cards first, then newest first
                Collections.sort(cardList, new Comparator<Object>() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        // When o2 is pinned the result is 1, so o1 goes after it; a pinned o1
                        // returns -1. Otherwise the newer card comes first: o1 at 10 and o2 at 20
                        // give 20 - 10 >= 0, so 1 is returned. Equal times also return 1.
                        if (!((ParagraphCommentCard) o2).isToping()) {
                            if (((ParagraphCommentCard) o1).isToping())
                                return -1;
                            else if (((ParagraphCommentCard) o2).getData().creatTime - ((ParagraphCommentCard) o1).getData().creatTime >= 0)
                                return 1;
                            else
                                return -1;
                        }
                        return 1;
                    }

                });
            }
        } catch (Exception e) {
        }
    }

    // Builds a card for a local note that the server list does not contain yet
    private void addNoteComment(BookNote ne){
        ParagraphCommentCard itemCard = new ParagraphCommentCard(this, "");
        ParagraphComment itemData = new ParagraphComment();
        // Falls back to the numeric note id as text when the note has no uuid.
        itemData.id = ne.getUuid() == null ? String.valueOf(ne.getId()) : ne.getUuid();
        itemData.fansLevel = -1;
        itemData.mNote = ne;
        // A private note maps to pub 0, any other note to 1.
        itemData.pub = ne.isPrivate() ? 0 : 1;
        itemData.replyContent = ne.getContent();
        itemData.isReply = ne.isReply() ? 1 : 0;
        itemData.paragraphOffset = ne.getParagraphOffset();
        itemData.lineContent = ne.getLineContent();
        itemData.creatTime = ne.getCreateTime();
        // A guest gets the name "用户" plus the first four characters of the guest id, but only when
        // that id is longer than four characters.
        if (!LoginManager.isLoggedIn()) {
            String qq = CommonConfig.Account.getGuestId(ReaderApplication.getApplicationImp());
            if (!TextUtils.isEmpty(qq) && qq.length() > 4) {
                itemData.userName = "用户" + qq.substring(0, 4);
            }
        } else {
            // Icon, name and uin are taken from the logged-in account only when the fresh data
            // left them empty or zero.
            if (TextUtils.isEmpty(itemData.userIcon)) {
                LoginUser user = LoginManager.getLoginUser();
                if (user != null) {
                    itemData.userIcon = user.getAvatarUrl();
                }
            }
            if (TextUtils.isEmpty(itemData.userName)) {
                LoginUser user = LoginManager.getLoginUser();
                if (user != null) {
                    itemData.userName = user.getNickName();
                }
            }
            if (itemData.uin == 0) {
                // parseLong throws NumberFormatException on a non-numeric user id. Only the sort
                // in mergeNotes is guarded, so that exception leaves mergeNotes.
                itemData.uin = Long.parseLong(LoginPrefs.getUserId(ReaderApplication.getApplicationImp()));
            }
        }
        // The cached NoteItem for this uuid supplies the agree count and reply nickname when the
        // data lacks them.
        NoteItem noteItem = NoteManager.getInstance().getNoteItem(ne.getUuid());
        if (noteItem != null) {
            if (itemData.agreeCount == 0) {
                itemData.agreeCount = noteItem.getAgreeCount();
            }
            if (TextUtils.isEmpty(itemData.replyNickName))
                itemData.replyNickName = noteItem.getReplyNickName();
        }
        itemCard.fillData(new CachedComment(itemData));
        itemCard.setEventListener(getEventListener());
        itemCard.setFromAuthorWords(fromAuthorWords);
        // The new card goes to the front, and mergeNotes then re-sorts the list.
        cardList.add(0, itemCard);
    }

    @Override
    public boolean isRefreshable() {
        // Pull-to-refresh is off for this page, while canLoadMore always reports more pages.
        return false;
    }

    @Override
    public boolean canLoadMore() {
        return true;
    }

    @Override
    public void onLoadSuccess(boolean objAsync, long objTabId) {
        super.onLoadSuccess(objAsync, objTabId);
        // Reports a successful load, passing the tab id in the value slot.
        RDM.onUserAction("event_para_comment_get_in_reader_page",
                true,
                objTabId,
                0,
                null,
                ReaderApplication.getApplicationImp());
    }

    @Override
    public void onLoadError(boolean dialog, Exception e, long took) {
        super.onLoadError(dialog, e, took);
        // Reports a failed load, passing the elapsed time taken.
        RDM.onUserAction("event_para_comment_get_in_reader_page",
                false,
                took,
                0,
                null,
                true,
                false,
                ReaderApplication.getApplicationImp());
    }

    public void hideAgreePopAnims() {
        if (cardList != null && cardList.size() > 0) {
            for (int i = 0; i < cardList.size(); i++) {
                BaseCard card = cardList.get(i);
                // Cards of other types are skipped.
                if (card != null && card instanceof ParagraphCommentCard) {
                    ParagraphCommentCard paragraphCommentCard = (ParagraphCommentCard) card;
                    paragraphCommentCard.tryHideAgreePopAnim();
                }
            }
        }
    }

    public boolean hasHotNote() {
        return hotNoteFound;
    }

    /** Stops the page's load that is still out, if any. */
    public void release() {
        com.qq.reader.module.bookstore.qnative.NativePageManager.getInstance().cancelPageTask(this);
    }
}
