/*
 * Answer view variant that reuses the AudioListAnswerView behaviour with its own layout. It also
 * lets callers set the answer background and width, forces the avatar margins to zero, and reports
 * playback under a stat event name supplied through setPlayRDM.
 */
package com.qq.reader.module.sns.question.card.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.module.sns.question.data.AudioData;
import com.ixlefen.fangtang.R;

public class AudioListAnswerSubView extends AudioListAnswerView implements Handler.Callback, View.OnClickListener {
    /**
     * Stays null until setPlayRDM is called, and reportPlayStat passes it on as it is.
     */
    private String playRdmStat;

    public AudioListAnswerSubView(Context context) {
        super(context);
    }

    public AudioListAnswerSubView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AudioListAnswerSubView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.audio_com_list_answer_time_in_layout;
    }

    /**
     * Does nothing if the inherited answerContainer is null.
     */
    public void setAnswerBackGroud(int drawableId) {
        if(null != answerContainer) {
            answerContainer.setBackgroundResource(drawableId);
        }
    }

    public void setAnswerWidth(int width) {
        if(answerView != null) {
            RelativeLayout.LayoutParams params;
            // Any exception, for example when the params are not RelativeLayout.LayoutParams, is
            // swallowed and the width stays unchanged.
            try {
                params = (RelativeLayout.LayoutParams) answerView.getLayoutParams();
                params.width = width;
                answerView.setLayoutParams(params);
            } catch(Exception e) {}
        }
    }

    @Override
    public void setAvatarTopMargin(int margin) {
        ViewGroup.MarginLayoutParams params;
        params = (ViewGroup.MarginLayoutParams) avatarView.getLayoutParams();
        // All four margins are set to 0 whatever margin is passed in.
        params.setMargins(0, 0, 0, 0);
        avatarView.setLayoutParams(params);
    }

    @Override
    protected void reportPlayStat(AudioData mData) {
        RDM.stat(playRdmStat, null, ReaderApplication.getApplicationImp());
    }

    public void setPlayRDM(String play) {
        playRdmStat = play;
    }
}
