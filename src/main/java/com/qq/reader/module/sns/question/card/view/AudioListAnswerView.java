/*
 * Base for list rows that play an audio answer; the constructor inflates the subclass's layout and
 * finds the shared views by id. getLayoutId runs inside the constructor, before a subclass's own
 * fields are initialized, so it must not depend on them. The play button toggles the answer
 * through AudioMediaManager and passes this view's main-thread Handler. The player's messages
 * reach handleMessage, which updates the button and progress bar and then forwards to the
 * PlayCallback.
 */
package com.qq.reader.module.sns.question.card.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlefen.fangtang.R;
import com.qq.reader.module.sns.question.data.AudioData;
import com.qq.reader.module.sns.question.record.AudioMediaManager;

/**
 * An audio answer in a list: avatar, title, a play button and its progress. A tap on the play
 * button plays (or stops) the answer through {@link AudioMediaManager}; the player's start and stop
 * messages go to the {@link PlayCallback}. Subclasses give the layout, which holds rl_answer_wrapper,
 * rl_answer, answer_avatar, answer_title, answer_play and answer_progress.
 */
public abstract class AudioListAnswerView extends RelativeLayout implements Handler.Callback, View.OnClickListener {
    /** Hears the player's start and stop of this view's answer. */
    public interface PlayCallback {
        void onPlayMessage(Message msg);
    }

    /**
     * answerContainer and answerView both refer to the rl_answer view.
     */
    protected View answerContainer;
    protected View answerView;
    protected View avatarView;
    protected TextView titleView;
    protected ImageView playButton;
    protected ProgressBar progressBar;
    protected AudioData mData;
    protected int type;
    private PlayCallback callBack;
    /**
     * Bound to the main looper, so handleMessage runs on the UI thread, where views may be
     * changed, whichever thread posts the player's messages.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), this);

    public AudioListAnswerView(Context context) {
        this(context, null);
    }

    public AudioListAnswerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioListAnswerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        answerContainer = findViewById(R.id.rl_answer);
        answerView = answerContainer;
        avatarView = findViewById(R.id.answer_avatar);
        titleView = (TextView) findViewById(R.id.answer_title);
        playButton = (ImageView) findViewById(R.id.answer_play);
        progressBar = (ProgressBar) findViewById(R.id.answer_progress);
        // The view itself is the listener; onClick checks which view was clicked.
        playButton.setOnClickListener(this);
    }

    protected abstract int getLayoutId();

    /** The kind of list the view stands in (0: a single answer). */
    public void setType(int type) {
        this.type = type;
    }

    public void bindData(AudioData data) {
        mData = data;
        initView();
    }

    /** Shows the bound answer's title. */
    public void initView() {
        if (mData != null && mData.getAnswerData() != null) {
            titleView.setText(mData.getAnswerData().getTitle());
        }
    }

    public void setPlayProgressDrawable(int drawableId) {
        progressBar.setProgressDrawable(getResources().getDrawable(drawableId));
    }

    public void setPlayButtonBackground(int drawableId) {
        playButton.setBackgroundResource(drawableId);
    }

    public void setPlayEnable(boolean enable) {
        playButton.setEnabled(enable);
    }

    public void setCallBack(PlayCallback callBack) {
        this.callBack = callBack;
    }

    public void setAvatarTopMargin(int margin) {
        // The cast needs the avatar's layout params to be margin params. Setting them again makes
        // the change take effect in layout.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) avatarView.getLayoutParams();
        params.topMargin = margin;
        avatarView.setLayoutParams(params);
    }

    /** The stat of a play; subclasses name their event. */
    protected void reportPlayStat(AudioData data) {
    }

    @Override
    public void onClick(View v) {
        // Taps before any data is bound are ignored.
        if (v == playButton && mData != null) {
            AudioMediaManager manager = AudioMediaManager.getInstance();
            if (manager.isPlaying(mData)) {
                manager.stop();
            } else {
                // The stat is reported only when playback starts, never on a stop.
                reportPlayStat(mData);
                manager.play(mData, handler);
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Any message other than MSG_PLAY_START counts as not playing, so a stop message unselects
        // the button and turns off the indeterminate progress.
        boolean playing = msg.what == AudioMediaManager.MSG_PLAY_START;
        playButton.setSelected(playing);
        progressBar.setIndeterminate(playing);
        if (callBack != null) {
            callBack.onPlayMessage(msg);
        }
        // Returning true marks every message as handled here.
        return true;
    }
}
