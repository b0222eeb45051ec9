/*
 * Loads an author's audio Q&A page: buildUrl sends the authorId and an optional qid. parseData
 * turns the reply into the author's header data plus cards in a fixed order: title, entrance, then
 * answers or the empty card. Every card goes through add, which wires the event listener and keeps
 * only cards whose fillData accepts their JSON.
 */
package com.qq.reader.module.sns.question.page;

import android.os.Bundle;

import com.ixlefen.fangtang.R;
import com.qq.reader.module.bookstore.qnative.BookClubJump;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;
import com.qq.reader.module.sns.question.card.AudioTitleCard;
import com.qq.reader.module.sns.question.card.AudioTitleCard4Detail;
import com.qq.reader.module.sns.question.card.AuthorSayNewCard;
import com.qq.reader.module.sns.question.card.EmptyCardOfAuthorQA;
import com.qq.reader.module.sns.question.card.FamousAuthorSayEntranceCard;
import com.qq.reader.module.sns.question.data.AuthorInfo;
import com.qq.reader.module.sns.question.fragment.NativePageFragmentForAudioQuestion;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An author's audio questions (enter bundle "authorId"), or one question ("qid"): the author
 * ("author", the head its fragment shows), the title ("title"; a question's in its detail title
 * card), the entrance to the famous authors' answers ("entrance"), then a card an answered
 * question ("answerList"), or the empty card when there is none.
 */
public class AudioQuestionPage extends NativePageBase {
    /**
     * One object is reused across loads and returned by getAuthor, so the header sees each new
     * parse.
     */
    private final AuthorInfo mAuthor = new AuthorInfo();
    private long mAuthorId;

    public AudioQuestionPage(Bundle arguments) {
        super(arguments);
    }

    @Override
    public String buildUrl(Bundle bundle) {
        // For example, authorId 12 and no qid gives "question/audio?authorId=12&qid=". A missing
        // authorId is sent as 0.
        String qid = bundle.getString("qid");
        return new BookClubJump(bundle).buildUrl("question/audio?authorId=" + bundle.getLong("authorId")
                + "&qid=" + (qid == null ? "" : qid));
    }

    @Override
    public void parseData(JSONObject json) {
        super.parseData(json);
        JSONObject author = json.optJSONObject("author");
        if (author != null) {
            mAuthor.parseData(author);
            // The author id comes from the reply, not the bundle, and is 0 when absent. A reply
            // with no author keeps the previous values.
            mAuthorId = author.optLong("authorId");
        }
        // The detail title card is used only when the page opened with a qid. A missing "title"
        // object is passed as null for the card's fillData to judge.
        add(getPageArguments().getString("qid") != null ? new AudioTitleCard4Detail(this, "title")
                : new AudioTitleCard(this, "title"), json.optJSONObject("title"));
        add(new FamousAuthorSayEntranceCard(this, "entrance"), json.optJSONObject("entrance"));
        JSONArray answers = json.optJSONArray("answerList");
        for (int i = 0; answers != null && i < answers.length(); i++) {
            // Ids "answer0", "answer1" and so on give each answer its own key in cardMap.
            add(new AuthorSayNewCard(this, "answer" + i, 0), answers.optJSONObject(i));
        }
        // The empty card is added only when "answerList" is missing or empty. It gets an empty
        // object instead of null.
        if (answers == null || answers.length() == 0) {
            add(new EmptyCardOfAuthorQA(this, "empty", "还没有回答过问题", R.drawable.empty06), new JSONObject());
        }
    }

    /**
     * Cards accepted by fillData are added to the list and the map in call order.
     */
    private void add(BaseCard card, JSONObject json) {
        card.setEventListener(getEventListener());
        if (card.fillData(json)) {
            cardList.add(card);
            cardMap.put(card.getCardId(), card);
        }
    }

    /** The author the page is about, as the head shows them. */
    public AuthorInfo getAuthor() {
        return mAuthor;
    }

    public long getAuthorId() {
        return mAuthorId;
    }

    @Override
    public Class getFragmentClass() {
        return NativePageFragmentForAudioQuestion.class;
    }
}
