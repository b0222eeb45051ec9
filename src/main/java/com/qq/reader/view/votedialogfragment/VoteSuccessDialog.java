/*
 * Success dialog after a monthly-ticket vote. The constructor inflates the layout through
 * initDialog, fills the vote count and upgrade text, and then shows the author's thanks either as
 * styled text (mode 0 or 2) or as a playable voice answer (mode 1). A Lottie animation reveals the
 * comment area when it starts. A night-mode mask is added at the end of construction. dismiss,
 * cancel and onDismiss remove the mask, and onDismiss also stops playback and releases the audio
 * data.
 */
package com.qq.reader.view.votedialogfragment;

import android.animation.Animator;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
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

public class VoteSuccessDialog extends BaseDialog {
    /**
     * Added in the constructor and removed by dismiss, onDismiss and cancel.
     */
    private NightModeMask nightModeUtil;

    private TextView wordsView;
    private TextView upgradeView;
    private TextView monthCountView;
    private TextView closeButton;

    Activity activity;
    private AudioListAnswerSubView voiceView;
    private AudioData audioData;

    /**
     * Any mode other than 0, 1 or 2 leaves both the text and voice views as the layout defines
     * them.
     */
    public VoteSuccessDialog(Activity activity, String authorIconUrl, String authorName, String thanksWord,
                             int mode, String upgradeText, int voteRewardCount) {//mode 0文字回复 1 语音回复
        this.activity = activity;

        if (this.dialog == null) {
            initDialog(this.activity, null, R.layout.vote_month_success_layout, 0, false);
        }

        // Touches outside the dialog don't close it; the close button dismisses it only while it
        // is showing.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setWindowAnimations(R.style.Animation_pagePopupWnd);

        wordsView = (TextView)dialog.findViewById(R.id.tv_words);
        upgradeView = (TextView)dialog.findViewById(R.id.tv_upgrade);
        monthCountView = (TextView)dialog.findViewById(R.id.tv_month_count);
        closeButton = (TextView)dialog.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        // Uses the same view id as wordsView, so showing or hiding it affects the text view
        // itself.
        final View wordsContainer = dialog.findViewById(R.id.tv_words);
        final View voiceLayout = dialog.findViewById(R.id.rl_voice);
        if (voteRewardCount > 0) {
            monthCountView.setVisibility(View.VISIBLE);
            monthCountView.setText("成功投出月票" + voteRewardCount + "张");
        } else {
            // INVISIBLE rather than GONE keeps the view's space in the layout.
            monthCountView.setVisibility(View.INVISIBLE);
        }
        if (!TextUtils.isEmpty(upgradeText)) {
            upgradeView.setVisibility(View.VISIBLE);
            upgradeView.setText(upgradeText);
        } else {
            upgradeView.setVisibility(View.INVISIBLE);
        }

        if (mode == 0 || mode == 2) {//文字回复
            wordsContainer.setVisibility(View.VISIBLE);
            voiceLayout.setVisibility(View.GONE);
            // For name "A" and thanks "hi", words is "A：hi". The span boundary is
            // content.length(), so the name prefix and the thanks text are styled separately.
            String content = authorName + "：";
            String words = content + thanksWord;
            SpannableStringBuilder builder = new SpannableStringBuilder(words);
            Typeface tf = DensityUtil.getTypeface("88");
            // Spans are applied only when typeface "88" loads; otherwise the text is shown
            // unstyled.
            if (tf != null && !TextUtils.isEmpty(content) && !TextUtils.isEmpty(words)) {
                // 设置字号和颜色
                builder.setSpan(new AbsoluteSizeSpan(ReaderApplication.getApplicationImp().getResources().getDimensionPixelSize(R.dimen.text_size_class_3)),
                        0, content.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                builder.setSpan(new ForegroundColorSpan(ReaderApplication.getApplicationImp().getResources().getColorStateList(R.color.text_color_c104).getDefaultColor()),
                        0, content.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                // The thanks part gets the custom typeface and size class 4, while the name prefix
                // uses size class 3; both use the same color.
                builder.setSpan(new CustomTypefaceSpan(tf), content.length(), words.length(),
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                builder.setSpan(new AbsoluteSizeSpan(ReaderApplication.getApplicationImp().getResources().getDimensionPixelSize(R.dimen.text_size_class_4)),
                        content.length(), words.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                builder.setSpan(new ForegroundColorSpan(ReaderApplication.getApplicationImp().getResources().getColorStateList(R.color.text_color_c104).getDefaultColor()),
                        content.length(), words.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            wordsView.setText(builder);
        } else if (mode == 1) {
            // In voice mode thanksWord is used as the audio URL and as every id in the audio data.
            RDM.stat("event_z525", null, ReaderApplication.getApplicationImp());
            wordsContainer.setVisibility(View.GONE);
            voiceLayout.setVisibility(View.VISIBLE);
            voiceView = (AudioListAnswerSubView)voiceLayout.findViewById(R.id.answerview_voice);
            voiceView.setPlayRDM("event_z526");
            audioData = new AudioData();
            AudioData.AskerData askerData = new AudioData.AskerData();
            askerData.setId(thanksWord);
            AudioData.AnswerData answerData = new AudioData.AnswerData();
            answerData.setId(thanksWord);
            answerData.setAvatarUrl(authorIconUrl);
            answerData.setAnswerType(3);
            answerData.setAudioUrls(new String[] {thanksWord});
            answerData.setTitle("听大神感谢语");
            audioData.setId(thanksWord);
            audioData.setAskerData(askerData);
            audioData.setAnswerData(answerData);
            voiceView.bindData(audioData);
            voiceView.setPlayProgressDrawable(R.drawable.vote_success_voice_play_progressbar_style);
            voiceView.setType(0);
            voiceView.setPlayEnable(true);
            voiceView.setPlayButtonBackground(R.drawable.vote_month_voice_selector);//设置播放键背景
            voiceView.setAnswerBackGroud(R.drawable.vote_month_voice_bg_shadow);//设置讨论泡泡背景
            voiceView.setAvatarTopMargin(0);
            RelativeLayout.LayoutParams answerLayoutParam = (RelativeLayout.LayoutParams)voiceView.getLayoutParams();
            // The answer view's height is set to wrap content on its current layout params.
            answerLayoutParam.height = RelativeLayout.LayoutParams.WRAP_CONTENT;//设置控件高度
            voiceView.setCallBack(new AudioListAnswerView.PlayCallback() {
                @Override
                public void onPlayMessage(Message m) {
                    // Message 1100407 broadcasts ACTION_OTHER_AUDIO_PLAY and keeps the screen on;
                    // 1100408 clears the keep-screen-on flag.
                    switch (m.what) {
                    case 1100408:
                        getActivity().getWindow().clearFlags(
                                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        break;
                    case 1100407:
                        getActivity().sendBroadcast(new Intent(AudioBookActions.ACTION_OTHER_AUDIO_PLAY));
                        getActivity().getWindow()
                                .addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        break;
                    default:
                        break;
                    }
                }
            });
        }

        View lottieView = dialog.findViewById(R.id.lottie_view);
        // Runs only when the view really is a LottieAnimationView. It plays once from the
        // "vote_month_anim" assets, and the comment area becomes visible when the animation
        // starts.
        if (lottieView instanceof LottieAnimationView) {
            LottieAnimationView lottieAnimationView = (LottieAnimationView)lottieView;
            lottieAnimationView.setImageAssetsFolder("vote_month_anim/images");
            lottieAnimationView.setAnimation("vote_month_anim/data.json");
            lottieAnimationView.loop(false);
            lottieAnimationView.useHardwareAcceleration(true);
            lottieAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if(dialog != null) {
                        dialog.findViewById(R.id.root_comment).setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            lottieAnimationView.playAnimation();
        }
        // The mask is added as soon as the dialog is built, before show is called.
        nightModeUtil = new NightModeMask(this.activity, true);
        nightModeUtil.addMask(true);
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        nightModeUtil.removeMask(true);
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        nightModeUtil.removeMask(true);
        // Playback is stopped only in voice mode and only if audio is playing. release is called
        // with audioData in both modes.
        if (voiceView != null && AudioMediaManager.getInstance().isPlaying()) {
            AudioMediaManager.getInstance().stop();
        }
        AudioMediaManager.getInstance().release(audioData);
    }

    @Override
    public void cancel() {
        super.cancel();
        nightModeUtil.removeMask(true);
    }

}
