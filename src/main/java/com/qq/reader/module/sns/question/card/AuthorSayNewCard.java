/*
 * Card that shows one audio question-and-answer item and keeps its purchase and listen-count state
 * in step with updates from elsewhere. parseData builds an AudioData that attachView hands to an
 * AudioComItemView. The play button calls doClickAction(true), while the ask content and the card
 * body call doClickAction(false), and each path records a click statistic before
 * AudioQuestionUtils handles the item. Through AudioDataChecker, isDataChanged matches incoming
 * data by asker id, copies the changed answer fields, re-saves and rebinds. reSaveDataBuild writes
 * those same fields back into the card's JSON.
 */
package com.qq.reader.module.sns.question.card;

import android.view.View;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.sns.question.AudioQuestionUtils;
import com.qq.reader.module.sns.question.card.view.AudioComItemView;
import com.qq.reader.module.sns.question.data.AudioData;
import com.ixlefen.fangtang.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthorSayNewCard extends BaseCommentCard implements AudioDataChecker {
    protected AudioData data;

    public AuthorSayNewCard(NativePage bindPage, String cardId, int pageType) {
        super(bindPage, cardId, pageType);
    }

    /**
     * Returns false here, so the item view hides its top tag unless a subclass overrides this.
     */
    protected boolean isSHowTopTag() {
        return false;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.author_say_item_card_layout;
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        this.data = new AudioData();
        this.data.parseData(json);
        return true;
    }

    @Override
    public void attachView() {
        View rootView = getRootView();
        AudioComItemView authorSayItemView = (AudioComItemView) ViewUtils.findView(rootView, R.id.audio_view);
        authorSayItemView.setShowTopTag(isSHowTopTag());
        authorSayItemView.bindData(this.data);
        authorSayItemView.setOnPlayBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AuthorSayNewCard.this.doClickAction(true);
            }
        });
        authorSayItemView.setOnAskContentListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AuthorSayNewCard.this.doClickAction(false);
            }
        });
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AuthorSayNewCard.this.doClickAction(false);
            }
        });
        // Called on every bind, so each rebind from isDataChanged also counts as an exposure.
        doStatExposure();
    }

    protected void doClickAction(boolean clickPlay) {
        doStatClick();
        AudioQuestionUtils.onAudioItemClick(getEvnetListener().getFromActivity(), this.data, clickPlay);
    }

    /**
     * Returns false when the asker ids differ, leaving this card untouched; on a match only
     * purchased and listenCount are copied before the card is re-saved and rebound.
     */
    @Override
    public boolean isDataChanged(AudioData data2) throws Exception {
        String findQid = data2.getAskerData().getId();
        if (!this.data.getAskerData().getId().equals(findQid)) {
            return false;
        }
        this.data.getAnswerData().setPurchased(data2.getAnswerData().getPurchased());
        this.data.getAnswerData().setListenCount(data2.getAnswerData().getListenCount());
        try {
            doReSave();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Rebinding only when a root view exists lets data be updated for a card whose view has
        // not been created yet.
        if (getRootView() != null) {
            attachView();
        }
        return true;
    }

    @Override
    public boolean reSaveDataBuild(JSONObject jsonObject) throws JSONException {
        // Expects the JSON to hold an answer object; putOpt then overwrites its listenCount and
        // purchased with the in-memory values.
        JSONObject subJson = jsonObject.optJSONObject("answer");
        subJson.putOpt("listenCount", this.data.getAnswerData().getListenCount());
        subJson.putOpt("purchased", this.data.getAnswerData().getPurchased());
        return true;
    }

    protected void doStatExposure() {
        HashMap<String, String> param = new HashMap();
        param.put("origin", getOriginParams());
        RDM.stat("event_Z456", param, ReaderApplication.getApplicationImp());
    }

    protected void doStatClick() {
        HashMap<String, String> param = new HashMap();
        param.put("origin", getOriginParams());
        RDM.stat("event_Z457", param, ReaderApplication.getApplicationImp());
    }

    /**
     * Yields an empty string when data or its answer is absent, "1" when the answer's origin is 2,
     * and "0" for any other origin; for example, origin 5 gives "0".
     */
    protected String getOriginParams() {
        if (this.data == null || this.data.getAnswerData() == null) {
            return "";
        }
        switch (this.data.getAnswerData().getOrigin()) {
            case 2:
                return "1";
            default:
                return "0";
        }
    }
}
