/*
 * Builds and configures a vote-success dialog, and ties a night-mode mask and audio playback to
 * the dialog's lifetime. The constructor inflates the layout through initDialog if it hasn't been
 * done yet. It then fills the recommend-count and upgrade lines and, based on difficulty, shows
 * either styled text or an audio player bound to an AudioData built from content. The
 * NightModeMask is added at the end of the constructor and removed again in cancel, dismiss and
 * onDismiss. dismiss and onDismiss also stop the shared AudioMediaManager while it is playing, and
 * onDismiss releases the audio data.
 */
package com.qq.reader.view.votedialogfragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.common.utils.NightModeMask;
import com.qq.reader.module.bookstore.qnative.listener.DebouncedClickListener;
import com.qq.reader.module.sns.question.card.view.AudioListAnswerSubView;
import com.qq.reader.module.sns.question.card.view.AudioListAnswerView;
import com.qq.reader.module.sns.question.data.AudioData;
import com.qq.reader.module.sns.question.record.AudioMediaManager;
import com.qq.reader.plugin.audiobook.core.AudioBookActions;
import com.qq.reader.view.BaseDialog;
import com.ixlefen.fangtang.R;

/**
 * 投票成功Dialog
 */

public class VoteSuccessDialog2 extends BaseDialog {

    private TextView wordsView;
    private TextView recommendCountView;
    private TextView upgradeView;
    private TextView closeView;

    private Activity activity;

    /**
     * Assigned only in the difficulty == 1 branch, so a non-null value tells dismiss and onDismiss
     * that an audio player was shown.
     */
    private AudioListAnswerSubView voiceAnswerView;
    
    /**
     * Stays null unless the audio branch ran, and is then passed to AudioMediaManager.release in
     * onDismiss.
     */
    private AudioData audioData;

    /**
     * content is the displayed text when difficulty is 0 or 2, and the audio URL and id when
     * difficulty is 1. qid is used only in the audio case.
     */
    public VoteSuccessDialog2(Activity activity, String userName, String qid, String content, int recommendCount
            , int difficulty, String upgrade) {
        super();
        this.activity = activity;

        /**
         * 此处为了防止重复调用init
         */
        if (dialog == null) {

            // Every line below reads dialog, so it must be non-null once this check has passed.
            initDialog(activity, null, R.layout.vote_recommend_success_layout, 0, false);
        }

        // Taps outside the dialog don't close it, so the close button's handler is the intended
        // way out.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setWindowAnimations(R.style.Animation_pagePopupWnd);

        wordsView = (TextView)dialog.findViewById(R.id.tv_words);
        recommendCountView = (TextView)dialog.findViewById(R.id.tv_recommend_count);
        upgradeView = (TextView)dialog.findViewById(R.id.tv_upgrade);
        closeView = (TextView)dialog.findViewById(R.id.btn_close);
        // The isShowing check stops a dismiss on a dialog that is already closed. The debounced
        // listener filters out rapid repeat taps.
        closeView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        // This looks up the same tv_words view as wordsView, so toggling its visibility shows or
        // hides the text itself.
        View wordsLayoutView = dialog.findViewById(R.id.tv_words);
        View voiceLayoutView = dialog.findViewById(R.id.rl_voice);

        // For example, recommendCount 3 shows "成功投出推荐票3张". Zero or a negative count makes the line
        // INVISIBLE, so it still keeps its space in the layout.
        if (recommendCount > 0) {
            recommendCountView.setVisibility(View.VISIBLE);
            recommendCountView.setText("成功投出推荐票" + recommendCount + "张");
        } else {
            recommendCountView.setVisibility(View.INVISIBLE);
        }
        
        if(!TextUtils.isEmpty(upgrade)){
            upgradeView.setVisibility(View.VISIBLE);
            upgradeView.setText(upgrade);
        }else{
            upgradeView.setVisibility(View.INVISIBLE);
        }
        
        // 0 and 2 take the text path and 1 takes the audio path. Any other value runs neither
        // branch, so both views keep the visibility the layout gives them.
        if (difficulty == 0 || difficulty == 2) {
            // write

            wordsLayoutView.setVisibility(View.VISIBLE);
            voiceLayoutView.setVisibility(View.GONE);

            /**
             * 加粗 & 点评resize
             */
            String userNameText = userName + "：";
            // For example, userName "A" and content "好书" give "A：好书". The name part spans 0..2 and
            // the content part spans 2..4. A null userName becomes the text "null" through string
            // concatenation.
            String finallyContent = userNameText + content;

            SpannableStringBuilder finallyBuilder = new SpannableStringBuilder(finallyContent);

            Typeface tf = DensityUtil.getTypeface("88");
            // userNameText always contains at least "：", so it is never empty. The spans therefore
            // depend on the "88" typeface loading, and without it the plain unstyled text is
            // shown.
            if (tf != null && !TextUtils.isEmpty(userNameText) && !TextUtils.isEmpty(finallyContent)) {

                // The content part, from the end of the name to the end of the text, gets the
                // custom typeface, size class_4 and colour c101. The name-and-colon part gets size
                // class_3 and colour c102.
                finallyBuilder.setSpan(new CustomTypefaceSpan(tf), userNameText.length(), finallyContent.length(),
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                finallyBuilder.setSpan(new AbsoluteSizeSpan(ReaderApplication.getApplicationImp().getResources()
                        .getDimensionPixelSize(R.dimen.text_size_class_4)), userNameText.length(), finallyContent
                        .length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                finallyBuilder.setSpan(new ForegroundColorSpan(ReaderApplication.getApplicationImp().getResources()
                        .getColorStateList(R.color.text_color_c101).getDefaultColor()), userNameText.length(),
                        finallyContent.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                finallyBuilder.setSpan(new AbsoluteSizeSpan(ReaderApplication.getApplicationImp().getResources()
                        .getDimensionPixelSize(R.dimen.text_size_class_3)), 0, userNameText.length(),
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                finallyBuilder.setSpan(new ForegroundColorSpan(ReaderApplication.getApplicationImp().getResources()
                        .getColorStateList(R.color.text_color_c102).getDefaultColor()), 0, userNameText.length(),
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            wordsView.setText(finallyBuilder);
        } else if(difficulty == 1){
            // audio

            RDM.stat("event_z522", null, ReaderApplication.getApplicationImp());
            
            wordsLayoutView.setVisibility(View.GONE);
            voiceLayoutView.setVisibility(View.VISIBLE);

            // The player view is looked up inside the voice container that was just made visible.
            voiceAnswerView = (AudioListAnswerSubView)voiceLayoutView.findViewById(R.id.answerview_voice);
            voiceAnswerView.setPlayRDM("event_z523");

            // content serves as the AudioData id, the single audio URL and the one-element URL
            // array. The asker content is set to the same string, and the answer carries qid,
            // answer type 3 and a fixed title.
            audioData = new AudioData();
            AudioData.AskerData askerData = new AudioData.AskerData();
            askerData.setContent(content);
            AudioData.AnswerData answerData = new AudioData.AnswerData();
            answerData = new AudioData.AnswerData();
            answerData.setAudioUrl(content);
            answerData.setQid(qid);
            answerData.setAnswerType(3);
            answerData.setAudioUrls(new String [] {content});
            answerData.setTitle("听大神感谢语");

            audioData.setId(content);
            audioData.setAskerData(askerData);
            audioData.setAnswerData(answerData);

            voiceAnswerView.bindData(audioData);

            // 以下代码是播放条的样式
            voiceAnswerView.setPlayProgressDrawable(R.drawable.vote_success_voice_play_progressbar_style);
            voiceAnswerView.setPlayButtonBackground(R.drawable.vote_recommend_voice_selector);
            voiceAnswerView.setPlayEnable(true);
            // Message 1100407 broadcasts ACTION_OTHER_AUDIO_PLAY and sets FLAG_KEEP_SCREEN_ON on
            // the activity window. Message 1100408 clears that flag, and any other message is
            // ignored.
            voiceAnswerView.setCallBack(new AudioListAnswerView.PlayCallback() {

                @Override
                public void onPlayMessage(Message msg) {
                    switch (msg.what) {
                    case 1100407:
                        getActivity()
                                .sendBroadcast(new Intent(AudioBookActions.ACTION_OTHER_AUDIO_PLAY));
                        getActivity().getWindow().addFlags(
                                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        break;
                    case 1100408:
                        getActivity().getWindow().clearFlags(
                                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        break;
                    }
                }
            });

            /**
             * 用户名 & 播放条位置
             */
            voiceAnswerView.setType(0);
            voiceAnswerView.setAnswerBackGroud(R.drawable.vote_recommend_voice_bg_shadow);
            voiceAnswerView.setAvatarTopMargin(0);
        }

        // 夜间模式Mask
        popupHelper = new NightModeMask(activity, true);
        // The mask is added during construction, before show is called, so each close path must
        // remove it.
        popupHelper.addMask(true);
    }

    /**
     * Assigned only at the end of the constructor. cancel, dismiss and onDismiss dereference it,
     * so they rely on construction having completed.
     */
    private NightModeMask popupHelper;

    @Override
    public void cancel() {
        super.cancel();
        popupHelper.removeMask(true);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        popupHelper.removeMask(true);

        // The check does not compare against this dialog's audioData. If the audio branch ran, the
        // shared player is stopped whenever anything is playing.
        if (voiceAnswerView != null && AudioMediaManager.getInstance().isPlaying()) {
            AudioMediaManager.getInstance().stop();
        }
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        popupHelper.removeMask(true);

        if (voiceAnswerView != null && AudioMediaManager.getInstance().isPlaying()) {
            AudioMediaManager.getInstance().stop();
        }
        // This runs on every dismiss, including the text case where audioData is still null.
        AudioMediaManager.getInstance().release(audioData);
    }

    @Override
    public void show() {
        super.show();
    }
}
