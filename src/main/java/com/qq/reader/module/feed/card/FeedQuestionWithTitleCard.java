/*
 * Shows one audio question-and-answer item, optionally under a title bar. parseData decodes the
 * ext_info.qanode JSON string of the first data element into an AudioData and uses the asker id as
 * the card id. attachView binds that AudioData to an AudioComItemView and routes its play button
 * to doClickAction plus an overridable log hook. When an AudioData with the same question id
 * arrives through isDataChanged, its purchased flag and listen count are merged in, re-saved and,
 * if the card is on screen, re-bound.
 */
package com.qq.reader.module.feed.card;

import android.text.TextUtils;
import android.util.TimingLogger;
import android.view.View;

import com.qq.reader.appconfig.AppSwitches;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.feed.card.view.FeedTitleView;
import com.qq.reader.module.feed.data.impl.FeedBaseCard;
import com.qq.reader.module.sns.question.AudioQuestionUtils;
import com.qq.reader.module.sns.question.card.AudioDataChecker;
import com.qq.reader.module.sns.question.card.view.AudioComItemView;
import com.qq.reader.module.sns.question.data.AudioData;
import com.ixlefen.fangtang.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 顶部带标题栏的问答
 */
public class FeedQuestionWithTitleCard extends FeedBaseCard implements AudioDataChecker {
    /**
     * Passed to the item view's setType on each attachView, so config must be called before
     * binding to take effect.
     */
    int viewType = 1;
    private String title = "";
    private String intro = "";
    protected AudioData data;

    public FeedQuestionWithTitleCard(NativePage statEntity, String evnetId) {
        super(statEntity, evnetId);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.audio_com_card_layout;
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        if (jsonObject != null) {
            try {
                title = jsonObject.optString("title");
                intro = jsonObject.optString("intro");
                JSONArray data = jsonObject.optJSONArray("data");
                if (data != null && data.length() > 0) {
                    // Only the first element is used: it either returns true or throws. Any
                    // failure, such as a null element, a missing ext_info or a qanode that is not
                    // valid JSON, lands in the catch and yields false.
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject j = data.optJSONObject(i);
                        JSONObject ex = j.optJSONObject("ext_info");
                        String qanode = ex.optString("qanode");
                        // qanode holds JSON as a string, so it is parsed a second time here.
                        JSONObject qa = new JSONObject(qanode);
                        if (qa != null) {
                            this.data = new AudioData();
                            this.data.parseData(qa);

                            // The asker id becomes the card id and is also the key isDataChanged
                            // matches on.
                            this.setCardId(this.data.getAskerData().getId());
                            return true;
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
        return false;
    }

    public void config(int type) {
        viewType = type;
    }

    @Override
    public void attachView() {
        FeedTitleView titleView = (FeedTitleView) ViewUtils.findView(getRootView(), R.id.title);
        // The title bar is made visible only when title or intro has text; otherwise the layout's
        // own visibility is kept.
        if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(intro)) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setTitle(title, intro);
        }
        TimingLogger timings = null;
        // Timing is measured only in debug builds and dumped once binding finishes.
        if (AppSwitches.isDebug) {
            timings = new TimingLogger("timing", "begin");
        }
        AudioComItemView audioView = (AudioComItemView) ViewUtils.findView(getRootView(), R.id.audio_view);
        audioView.setSupportPlay(false);
        audioView.setType(viewType);
        audioView.bindData(data);
        onCardShowUpLog();
        audioView.setOnPlayBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doClickAction(true);
                onToDetailPageUpLog(true);
            }
        });
        if (AppSwitches.isDebug && timings != null) {
            timings.addSplit("attachView");
            timings.dumpToLog();
        }
    }

    /**
     * The isListen flag is passed straight through to the shared audio-item click handler.
     */
    protected void doClickAction(boolean isListen) {
        AudioQuestionUtils.onAudioItemClick(getEvnetListener()
                .getFromActivity(), data, isListen);
    }

    /**
     * Empty hooks for subclasses to add exposure and detail-page logging.
     */
    protected void onCardShowUpLog() {
    }

    protected void onToDetailPageUpLog(boolean isListen) {

    }

    @Override
    public boolean isDataChanged(AudioData newData) {
        if (newData != null) {
            String qid = newData.getAskerData().getId();
            // Assumes parseData succeeded, since data is dereferenced without a null check.
            if (data.getAskerData().getId().equals(qid)) {
                data.getAnswerData().setPurchased(newData.getAnswerData().getPurchased());
                data.getAnswerData().setListenCount(newData.getAnswerData().getListenCount());

                // A JSONException from re-saving is only printed, so the in-memory merge still
                // stands and true is returned.
                try {
                    doReSave();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Re-binding happens only when a root view exists, for example while the card is
                // displayed.
                if (getRootView() != null) {
                    attachView();
                }

                return true;
            }
        }
        return false;
    }

    @Override
    public boolean reSaveDataBuild(JSONObject jo) throws JSONException {
        // Expects the saved JSON to contain an "answer" object and copies the merged listen count
        // and purchased state into it.
        JSONObject answer = jo.optJSONObject("answer");
        answer.putOpt("listenCount", data.getAnswerData().getListenCount());
        answer.putOpt("purchased", data.getAnswerData().getPurchased());
        return true;
    }

    public AudioData getAudioData() {
        return data;
    }
}
