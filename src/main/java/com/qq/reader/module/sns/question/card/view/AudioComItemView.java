/*
 * Inflates the audio item layout and binds an AudioData to it. The play button's handler is set
 * once in the constructor and reads the listener, supportPlay and bound data only when tapped, so
 * those can be set before or after bindData. Without a listener, playback toggles through the
 * shared AudioMediaManager and passes no handler for its messages. setType must come before
 * bindData to change the question line.
 */
package com.qq.reader.module.sns.question.card.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlefen.fangtang.R;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.module.sns.question.data.AudioData;
import com.qq.reader.module.sns.question.record.AudioMediaManager;

/**
 * One audio question with its answer: the question text, the answerer's avatar, the answer's
 * title, play button and listen count, and an optional top tag. The play button goes to the
 * listener set for it; without one it plays the answer here when play is supported.
 */
public class AudioComItemView extends LinearLayout {
    private final TextView topTag;
    private final TextView askContent;
    private final ImageView avatar;
    private final TextView answerTitle;
    private final ImageView playButton;
    private final TextView listenCount;
    private AudioData mData;
    /**
     * True by default, so an item plays its own answer unless it is told not to.
     */
    private boolean supportPlay = true;
    private int type;
    /**
     * When set, this listener replaces the built-in playback entirely.
     */
    private View.OnClickListener playListener;

    public AudioComItemView(Context context) {
        this(context, null);
    }

    public AudioComItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Attaching to this view makes the layout's children its children, so the lookups below
        // search only this item.
        LayoutInflater.from(context).inflate(R.layout.audio_com_item_view, this, true);
        topTag = (TextView) findViewById(R.id.audio_item_top_tag);
        askContent = (TextView) findViewById(R.id.audio_item_ask_content);
        avatar = (ImageView) findViewById(R.id.audio_item_avatar);
        answerTitle = (TextView) findViewById(R.id.audio_item_answer_title);
        playButton = (ImageView) findViewById(R.id.audio_item_play);
        listenCount = (TextView) findViewById(R.id.audio_item_listen_count);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playListener != null) {
                    playListener.onClick(v);
                } else if (supportPlay && mData != null) {
                    AudioMediaManager manager = AudioMediaManager.getInstance();
                    // The manager is asked about this item's data, so a second tap on the same
                    // answer stops it.
                    if (manager.isPlaying(mData)) {
                        manager.stop();
                    } else {
                        manager.play(mData, null);
                    }
                }
            }
        });
    }

    public void setShowTopTag(boolean show) {
        topTag.setVisibility(show ? VISIBLE : GONE);
    }

    public void setSupportPlay(boolean supportPlay) {
        this.supportPlay = supportPlay;
    }

    /** The display type given by the card (1: with the question's asker). */
    public void setType(int type) {
        this.type = type;
    }

    public void bindData(AudioData data) {
        mData = data;
        // Null clears the bound data, so the play button stops acting, but the texts and avatar of
        // the last bind stay shown.
        if (data == null) {
            return;
        }
        AudioData.AskerData asker = data.getAskerData();
        // Without question data the question line becomes empty.
        String question = asker == null ? "" : asker.getContent();
        // For example, type 1 with nickname "Reader" and content "Why?" shows "Reader：Why?" with a
        // full-width colon. Other types, or an empty nickname, show the content alone.
        if (type == 1 && asker != null && asker.getNickName() != null && asker.getNickName().length() > 0) {
            question = asker.getNickName() + "：" + question;
        }
        askContent.setText(question);
        AudioData.AnswerData answer = data.getAnswerData();
        // Without answer data, the title, count and avatar keep whatever an earlier bind set.
        if (answer != null) {
            answerTitle.setText(answer.getTitle());
            listenCount.setText(getResources().getString(R.string.audio_item_listen_count, answer.getListenCount()));
            // A missing or empty avatar address leaves the avatar image unchanged.
            if (answer.getAvatarUrl() != null && answer.getAvatarUrl().length() > 0) {
                ImageLoader.getInstance(getContext()).displayImage(answer.getAvatarUrl(), avatar);
            }
        }
    }

    public void setOnPlayBtnClickListener(View.OnClickListener listener) {
        playListener = listener;
    }

    public void setOnAskContentListener(View.OnClickListener listener) {
        askContent.setOnClickListener(listener);
    }
}
