/*
 * Renders one paragraph comment as a list card: its text with emotion and reply spans, the
 * author's avatar, name, badges and time, and either a praise control or a private marker.
 * parseData turns each JSON object into a ParagraphComment item, and attachView later reads item 0
 * into mParagraphComment and binds every view from it. Praising updates the model and views at
 * once, then sends a ParaCommentPraiseTask. Network callbacks post back to the main looper to
 * adjust or roll back the count. Tapping the card hands the comment, in a bundle, to the event
 * listener's doFunction.
 */
package com.qq.reader.module.readpage.business.paragraphcomment.card;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.emotion.EmotionHelper;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptions;
import com.qq.reader.common.login.LoginCallback;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.protocol.ParaCommentPraiseTask;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.NumberFormatUtils;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.listener.DebouncedClickListener;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.readpage.business.paragraphcomment.model.CachedComment;
import com.qq.reader.module.readpage.business.paragraphcomment.model.ParagraphComment;
import com.qq.reader.module.sns.reply.util.ReplyTextHelper;
import com.qq.reader.readengine.model.BookNote;
import com.qq.reader.view.IconSpan;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.popup.AgreePopupWindow;
import com.qq.reader.widget.UserCircleImageView;
import com.ixlefen.fangtang.R;

import org.json.JSONException;
import org.json.JSONObject;
import com.qq.reader.common.utils.TimeFormatUtils;

/**
 * 划线书评 Card
 */
public class ParagraphCommentCard extends BaseCard {

    /**
     * Held so tryHideAgreePopAnim can finish the praise popup that doAgree last opened; it stays
     * null until the first successful local praise.
     */
    private AgreePopupWindow mAgreePopupWindow;
    /**
     * Set in attachView, and again in setNote, from item 0 of the item list; the click handlers
     * and praise callbacks all read and change this same instance.
     */
    private ParagraphComment mParagraphComment;
    private boolean mFromAuthorWords;//是否是作者说页面的进入书评盖楼Item
    /**
     * Read once in the constructor from the page arguments; when true, the expand, user-center and
     * list-praise stat events are not sent.
     */
    private boolean isImportBook = false;
    private boolean isHavePaddingTop = true;//设置是否有paddingTop
    /**
     * Only stored and returned through isToping/setToping; nothing else here reads it.
     */
    private boolean isToping = false;//是否置顶
    //赞放大动画
    private Animation mAgreeAnimaiton = AnimationUtils.loadAnimation(ReaderApplication.getApplicationImp(), R.anim.agreescale_out);
    //已赞过时的抖动动画
    private Animation mUnAgreeAnimaiton = AnimationUtils.loadAnimation(ReaderApplication.getApplicationImp(), R.anim.hasagree_shake);

    /**
     * The import flag is read here, so the page arguments must already be set when the card is
     * built; a missing key yields false.
     */
    public ParagraphCommentCard(NativePage page, String path) {
        super(page, path);
        isImportBook = getBindPage().getPageArguments().getBoolean("paragraph_key_import", false);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.bookstore_section_comment_item;
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        ParagraphComment comment;
        if (json.optBoolean("data_from_cache", false)) {
            comment = ((CachedComment) json).getComment();
        } else {
            comment = new ParagraphComment();
            comment.parseData(json);
        }
        addItem(comment);
        return true;
    }

    @Override
    public void attachView() {
        initNightMode();
        // The card always binds item 0, so parseData must have added an item before the view is
        // attached.
        mParagraphComment = (ParagraphComment) getItemList().get(0);
        if (mParagraphComment != null) {
            setCardId(mParagraphComment.id);
            TextView commentText = (TextView) ViewUtils.findView(getRootView(), R.id.tv_section_comment);
            // isReply equal to 0 means a plain comment, built by parseEmotion alone; any other
            // value goes through ReplyTextHelper so the text carries a reply prefix.
            if (mParagraphComment.isReply == 0) {
                if (mParagraphComment.isHotNote) {//热点书评
                    IconSpan hotNoteIcon = null;
                    if (AppConfig.NightModeConfig.nightMode) {
                        hotNoteIcon = new IconSpan(getEvnetListener().getFromActivity(), R.drawable.win_hot_note_icon_night);
                    } else {
                        hotNoteIcon = new IconSpan(getEvnetListener().getFromActivity(), R.drawable.win_hot_note_icon);
                    }
                    // A character followed by two spaces is put in front of the content so the hot
                    // icon span can cover index 0 to 1. Only the icon then shows before the text,
                    // and the two spaces give the gap.
                    SpannableString sp = EmotionHelper.parseEmotion(getEvnetListener().getFromActivity(), "1" + "  " + mParagraphComment.replyContent, commentText.getTextSize(), 1, 3);
                    sp.setSpan(hotNoteIcon, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    commentText.setText(sp);
                } else {
                    commentText.setText(EmotionHelper.parseEmotion(getEvnetListener().getFromActivity(), mParagraphComment.replyContent, commentText.getTextSize(), 1, 3));
                }
            } else {
                ReplyTextHelper.ReplyContentSpec spec = null;
                // With an empty replyNickName, spec stays null and buildReplyText gets no reply
                // target. Otherwise the target id is replyAuthorId when replying to an author,
                // else replyUin as a string.
                if (!TextUtils.isEmpty(mParagraphComment.replyNickName)) {
                    spec = new ReplyTextHelper.ReplyContentSpec(mParagraphComment.replyNickName,
                            mParagraphComment.isReplyAuthor ? mParagraphComment.replyAuthorId : String.valueOf(mParagraphComment.replyUin),
                            mParagraphComment.isReplyAuthor);
                }
                if (mParagraphComment.isHotNote) {//热点书评
                    IconSpan hotNoteIcon = null;
                    if (AppConfig.NightModeConfig.nightMode) {
                        hotNoteIcon = new IconSpan(getEvnetListener().getFromActivity(), R.drawable.win_hot_note_icon_night);
                    } else {
                        hotNoteIcon = new IconSpan(getEvnetListener().getFromActivity(), R.drawable.win_hot_note_icon);
                    }
                    SpannableString sp = new SpannableString(TextUtils.concat("1" + "  ", ReplyTextHelper.buildReplyText(getEvnetListener().getFromActivity(),
                            false, mParagraphComment.replyContent, spec, commentText.getTextSize())));
                    // The hot icon covers a leading placeholder character, as in the plain
                    // comment case.
                    sp.setSpan(hotNoteIcon, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    commentText.setText(sp);
                } else {
                    commentText.setText(ReplyTextHelper.buildReplyText(getEvnetListener().getFromActivity(),
                            false, mParagraphComment.replyContent, spec, commentText.getTextSize()));
                }
                // Reply text can hold clickable spans, so this touch listener from ReplyTextHelper
                // lets taps on those spans reach them; plain comments do not get it.
                commentText.setOnTouchListener(ReplyTextHelper.getFixClickSpanListener());
            }

            final ImageView arrowDown = (ImageView) ViewUtils.findView(getRootView(), R.id.section_comment_arrow_down);
            // Posted so the check runs after the TextView has been laid out, because isMaxLines
            // reads getLayout(), which is only ready once layout has happened.
            commentText.post(new Runnable() {
                @Override
                public void run() {
                    if (isMaxLines(commentText, 3)) {
                        arrowDown.setVisibility(View.VISIBLE);
                    } else {
                        arrowDown.setVisibility(View.GONE);
                    }
                }
            });
            // Expanding raises the line cap to 200 and hides the arrow for good on this binding.
            // The visibility check stops a second call from sending the stat again.
            arrowDown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (arrowDown.getVisibility() == View.VISIBLE) {
                        commentText.setMaxLines(200);//展开全文
                        arrowDown.setVisibility(View.GONE);
                        if (!isImportBook) {
                            RDM.stat("event_Z63", null, getEvnetListener().getFromActivity());
                        }
                    }
                }
            });
            // Tapping anywhere else on the card opens the comment's action dialog via
            // showLinearDialog; the debounced listener drops rapid repeat taps.
            getRootView().setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    showLinearDialog();
                }
            });
            // pub equal to 0 marks a private comment: the praise slot shows the private sign and
            // gets no click listener, so it cannot be praised from this card.
            if (mParagraphComment.pub == 0) {
                setPrivateSign();
            } else {
                setPraise();
            }
            UserCircleImageView authorAvatar = (UserCircleImageView) ViewUtils.findView(getRootView(), R.id.iv_author_avatar);
            ImageLoader.getInstance(getEvnetListener().getFromActivity())
                    .displayImage(mParagraphComment.userIcon,authorAvatar,ImageOptions.getInstance().getDefaultOptions());
            authorAvatar.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View view) {
                    goUserCenter();
                }
            });

            customUserMark();

            TextView authorName = (TextView) ViewUtils.findView(getRootView(), R.id.tv_author_name);
            // Names longer than 14 characters are cut. A 20-character name, for example, shows its
            // first 14 characters plus "...", and a name of exactly 14 shows in full.
            if (mParagraphComment.userName.length() > 14) {
                authorName.setText(mParagraphComment.userName.substring(0, 14) + "...");
            } else {
                authorName.setText(mParagraphComment.userName);
            }
            authorName.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View view) {
                    goUserCenter();
                }
            });
            TextView publishTime = (TextView) ViewUtils.findView(getRootView(), R.id.tv_publish_time);
            // creatTime is passed as stored and TimeFormatUtils turns it into the display string.
            publishTime.setText(TimeFormatUtils.formatTime(mParagraphComment.creatTime));
        }
    }

    /**
     * 定制用户标记
     */
    private void customUserMark() {
        // Shows either the author mark alone or any mix of the admin, activity and fan marks, then
        // gives the first visible mark a 6dp left margin.
        boolean admin = mParagraphComment.isAdmin == 1;// 是否是管理员
        boolean author = mParagraphComment.isAuthor == 1;// 是否是作者
        boolean actLevel = mParagraphComment.activityLevel > 0;// 是否有活动徽章
        // A fansLevel of 0 counts as having a badge, so only a negative level hides the fan mark;
        // activityLevel must be above 0.
        boolean fanLevel = mParagraphComment.fansLevel >= 0;// 是否有粉丝徽章

        // Index order is admin, activity, fans, and it must match ivViews below position for
        // position.
        boolean[] showFlags = new boolean[] { admin, actLevel, fanLevel };// 各标记是否显示

        // ---------------------------------------视图赋值区域--------------------------------------
        LinearLayout llMarkSpec = (LinearLayout)ViewUtils.findView(getRootView(), R.id.ll_user_mark);

        // 用户标记
        ImageView ivMarkAuthor = (ImageView)ViewUtils.findView(llMarkSpec, R.id.iv_author_mark);
        ImageView ivMarkAdmin = (ImageView)ViewUtils.findView(llMarkSpec, R.id.iv_admin_mark);
        ImageView ivMarkActLevel = (ImageView)ViewUtils.findView(llMarkSpec, R.id.iv_act_level_mark);
        ImageView ivMarkFansLevel = (ImageView)ViewUtils.findView(llMarkSpec, R.id.iv_fans_level_mark);

        View[] ivViews = new View[] { ivMarkAdmin, ivMarkActLevel, ivMarkFansLevel };// 与 showFlags 一一对应的标记
        // The margin is searched in this order: activity, fans, then admin. When all three show,
        // the activity mark gets the margin even though admin is first in ivViews.
        final View[] ivViewsRE = new View[] { ivMarkActLevel, ivMarkFansLevel, ivMarkAdmin };// 查找首个可见标记时的顺序

        // Author status overrides every other badge: the other three marks are hidden even if
        // their flags are set.
        if (author) {
            // 如果是作者，则显示作者标记
            ivMarkAuthor.setVisibility(View.VISIBLE);
            ivMarkAuthor.setImageResource(R.drawable.bookclub_comment_user_tag_author);
            for (View ivMark : ivViews) {
                ivMark.setVisibility(View.GONE);
            }
            // 作者只显示一个标记，设置左边距
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)ivMarkAuthor.getLayoutParams();
            // Only the left margin changes; top, right and bottom are read back from the current
            // params so they stay as they were.
            layoutParams.setMargins(DensityUtil.dp2px(6), layoutParams.topMargin, layoutParams.rightMargin,layoutParams.bottomMargin);
            ivMarkAuthor.setLayoutParams(layoutParams);
        } else {
            // 否则显示常规标记
            int markCount = 0;
            for (int i = 0; i < showFlags.length; i++) {
                // showFlags and ivViews both have three entries, so this guard never skips one; it
                // only protects against the arrays drifting apart.
                if (i < ivViews.length) {
                    if (showFlags[i]) {
                        ivViews[i].setVisibility(View.VISIBLE);
                        // 设置活动/粉丝徽章等级对应的资源图片ID
                        if (ivViews[i] == ivMarkActLevel) {
                            // The badge image is set only when the mark is shown, from the level
                            // via getActivityLevelIconId or getFanLevelIconId.
                            ivMarkActLevel.setImageResource(getActivityLevelIconId(mParagraphComment.activityLevel));
                        } else if (ivViews[i] == ivMarkFansLevel ){
                            ivMarkFansLevel.setImageResource(getFanLevelIconId(mParagraphComment.fansLevel));
                        }
                        markCount++;
                    } else {
                        ivViews[i].setVisibility(View.GONE);
                    }
                }
            }
            // 如果显示了标记，则给第一个可见的标记设置左边距
            if (markCount > 0) {
                for (View ivView : ivViewsRE) {
                    if (ivView.getVisibility() == View.VISIBLE) {
                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) ivView.getLayoutParams();
                        layoutParams.setMargins(DensityUtil.dp2px(6), layoutParams.topMargin, layoutParams.rightMargin,
                                layoutParams.bottomMargin);
                        ivView.setLayoutParams(layoutParams);
                        break;
                    }
                }
            }
            // In the non-author branch the author mark is hidden explicitly, so a reused view
            // never keeps it from an earlier binding.
            ivMarkAuthor.setVisibility(View.GONE);
        }

    }

    /**
     * Only the night theme is applied here; in day mode nothing is set and the layout's own colors
     * and drawables stay.
     */
    private void initNightMode() {
        if (AppConfig.NightModeConfig.nightMode) {
            ViewUtils.findView(getRootView(), R.id.rl_root)
                    .setBackground(ReaderApplication.getApplicationImp().getResources()
                    .getDrawable(R.drawable.section_comment_card_background_night));
            ((TextView) ViewUtils.findView(getRootView(), R.id.tv_section_comment))
                    .setTextColor(ReaderApplication.getApplicationImp().getResources()
                    .getColor(R.color.text_color_c102));
            ((TextView) ViewUtils.findView(getRootView(), R.id.tv_publish_time))
                    .setTextColor(ReaderApplication.getApplicationImp().getResources()
                    .getColor(R.color.text_color_c102));
            ViewUtils.findView(getRootView(), R.id.localstore_adv_divider)
                    .setBackgroundColor(ReaderApplication.getApplicationImp().getResources()
                    .getColor(R.color.section_comment_line_night));
            ((ImageView) ViewUtils.findView(getRootView(), R.id.section_comment_arrow_down))
                    .setImageResource(R.drawable.btn_open_arrow_gray_night);
            ((UserCircleImageView) ViewUtils.findView(getRootView(), R.id.iv_author_avatar))
                    .setBorderColor(ReaderApplication.getApplicationImp().getResources()
                    .getColor(R.color.text_color_c102));
        }
    }

    private void showLinearDialog() {
        // The private flag and the serialized comment go into the bundle returned by
        // getPageArguments, along with _key set to 1; doFunction reads the values from that
        // bundle.
        Bundle bundle = getBindPage().getPageArguments();
        bundle.putInt("_key", 1);
        // pub equal to 0 is the same private test used in attachView, so the dialog and the card
        // agree on whether the comment is private.
        bundle.putBoolean("paragraph_key_private", mParagraphComment.pub == 0);//是否是私密评论
        bundle.putSerializable("paragraph_key", mParagraphComment);
        getEvnetListener().doFunction(bundle);
    }

    /**
     * 设置私密评论标记视图
     */
    private void setPrivateSign() {
        // Reuses the praise count TextView and icon to show the text 私密 and a lock-style sign. The
        // icon is resized to 10x11dp, against 12x12dp for the praise icon.
        TextView agreeCount = (TextView) ViewUtils.findView(getRootView(), R.id.tv_count_praise);
        ImageView imagePraise = (ImageView) ViewUtils.findView(getRootView(), R.id.iv_praise);
        if (AppConfig.NightModeConfig.nightMode) {
            agreeCount.setTextColor(getEvnetListener().getFromActivity().getResources().getColor(R.color.text_color_c102));
            imagePraise.setImageResource(R.drawable.section_comment_private_sign_night);
        } else {
            agreeCount.setTextColor(getEvnetListener().getFromActivity().getResources().getColor(R.color.text_color_c103));
            imagePraise.setImageResource(R.drawable.section_comment_private_sign);
        }
        agreeCount.setText("私密");
        imagePraise.getLayoutParams().height = DensityUtil.dp2px(11);
        imagePraise.getLayoutParams().width = DensityUtil.dp2px(10);
    }

    /**
     * 设置点赞数
     */
    private void setPraise() {
        // Sets the initial praise icon, count and color from isAgree and agreeCount, then attaches
        // one debounced listener to both the container and the icon.
        final TextView agreeCount = (TextView) ViewUtils.findView(getRootView(), R.id.tv_count_praise);
        final ImageView imagePraise = (ImageView) ViewUtils.findView(getRootView(), R.id.iv_praise);
        agreeCount.setTextColor(getEvnetListener().getFromActivity().getResources().getColor(R.color.text_color_c102));
        imagePraise.getLayoutParams().height = DensityUtil.dp2px(12);
        imagePraise.getLayoutParams().width = DensityUtil.dp2px(12);
        // A zero count shows an empty label, not "0"; other counts go through
        // NumberFormatUtils.formatCount.
        if (mParagraphComment.agreeCount == 0) {
            agreeCount.setText("");
        } else {
            agreeCount.setText(NumberFormatUtils.formatCount(mParagraphComment.agreeCount));
        }
        // isAgree equal to 0 shows the normal icon and gray text; any other value shows the
        // pressed icon and orange text.
        if (mParagraphComment.isAgree == 0) {
            imagePraise.setImageResource(R.drawable.icon_new_agree_normal);
            agreeCount.setTextColor(ReaderApplication
                    .getApplicationImp().getResources().getColor(R.color.text_color_c102));
        } else {
            imagePraise.setImageResource(R.drawable.bookclub_agree_press);
            agreeCount.setTextColor(ReaderApplication
                    .getApplicationImp().getResources().getColor(R.color.bookclub_textorange));
        }
        final DebouncedClickListener agreeDebouncedClickListener = new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(final View v) {
                final ReaderBaseActivity mFromActivity = (ReaderBaseActivity) getEvnetListener().getFromActivity();
                // A logged-in user praises at once. Otherwise login starts and doAgree runs only
                // when the login callback reports resultCode 1, posted 50ms later on the main
                // looper.
                if (LoginManager.isLoggedIn()) {
                    doAgree(imagePraise, agreeCount);
                } else {
                    mFromActivity.startLogin();
                    mFromActivity.setLoginNextTask(new LoginCallback() {
                        @Override
                        public void onLoginResult(int resultCode) {
                            if (resultCode == 1) {
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        doAgree(imagePraise, agreeCount);
                                    }
                                }, 50);

                            }
                        }
                    });
                }

                //划线书评盖楼的点赞统计
                if (isFromAuthorWords()) {
                    RDM.stat("event_z437", null, ReaderApplication.getApplicationImp());
                } else {//划线书评列表的点赞统计
                    //点击列表中的点赞数
                    if (!isImportBook) {
                        RDM.stat("event_Z62", null, getEvnetListener().getFromActivity());
                    }
                }

            }
        };
        // Both views share one listener instance, so its debounce covers taps on either of them.
        ViewUtils.findView(getRootView(), R.id.ll_praise).setOnClickListener(agreeDebouncedClickListener);
        imagePraise.setOnClickListener(agreeDebouncedClickListener);
    }

    /**
     * 点赞
     */
    private void doAgree(final ImageView imagePraise, final TextView agreeCount) {
        // The icon is made unclickable while either animation runs and clickable again when it
        // ends, so taps during the animation are dropped.
        Animation.AnimationListener listener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                imagePraise.setClickable(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imagePraise.setClickable(true);
            }
        };
        // A comment already praised is not sent again. A toast and a shake animation play, and the
        // count stays unchanged.
        if (mParagraphComment.isAgree == 1) {
            ReaderToast.makeText(ReaderApplication.getApplicationImp(), "已赞过", Toast.LENGTH_SHORT).show();
            imagePraise.startAnimation(mUnAgreeAnimaiton);
            mUnAgreeAnimaiton.setAnimationListener(listener);
        } else {
            final View anchorView = ViewUtils.findView(getRootView(), R.id.ll_praise);
            // The praise is applied locally before the server answers. For example, a count of 5
            // becomes 6 with the flag set, and the server reply may later reverse it.
            mParagraphComment.isAgree = 1;
            agreeCount.setText(NumberFormatUtils.formatCount(++mParagraphComment.agreeCount));
            agreeCount.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.bookclub_textorange));

            mAgreePopupWindow = AgreePopupWindow.showNormal(getEvnetListener().getFromActivity(),
                    imagePraise, anchorView, R.drawable.bookclub_agree_press,
                    false);

            // Locked comments (isLocked not 0) keep the local praise and the popup, but no request
            // is sent.
            if (mParagraphComment.isLocked == 0) {
                tuSubmitPraise(mParagraphComment.id, imagePraise, agreeCount);
            }
        }
    }

    /**
     * 点赞失败时恢复点赞前的状态
     */
    private void doUnAgreeOnMainThread(ImageView imagePraise, TextView agreeCount) {
        // Rolls back the local praise. A count of 6 returns to 5, while a count of 1 or less shows
        // an empty label and is set to 0. The normal icon, gray text and isAgree equal to 0 are
        // restored.
        ReaderToast.makeText(ReaderApplication.getApplicationImp(), "点赞失败", Toast.LENGTH_SHORT).show();
        // 恢复之前的数字
        if (mParagraphComment.agreeCount > 1) {
            agreeCount.setText(NumberFormatUtils.formatCount(--mParagraphComment.agreeCount));
        } else {
            agreeCount.setText("");
            mParagraphComment.agreeCount = 0;
        }
        imagePraise.setImageResource(R.drawable.icon_new_agree_normal);
        agreeCount.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.text_color_c102));
        mParagraphComment.isAgree = 0;
    }

    /**
     * 提交点赞
     *
     * @param msgId 书评 id
     */
    private void tuSubmitPraise(String msgId, final ImageView imagePraise, final TextView agreeCount) {
        // Runs on whatever thread the task scheduler calls back on, so each view change is posted
        // to a main-looper Handler.
        ProtocolTaskListener listener = new ProtocolTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String msg, long serverTimes) {
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    // A missing code reads as 0, which counts as success and changes nothing. Code
                    // 1 only lowers the count by one, and any other code rolls the praise back in
                    // full.
                    int retCode = jsonObject.optInt("code");
                    if (retCode != 0) {
                        if (retCode == 1) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // 数字减1
                                    if (mParagraphComment.agreeCount <= 1) {
                                        // Raising the count to 2 first means the decrement below
                                        // shows 1 rather than 0 or a negative number. For example,
                                        // a count of 1 becomes 2 and then displays 1. isAgree
                                        // stays 1 in this branch.
                                        mParagraphComment.agreeCount = 2;//默认2，让减1显示正常
                                    }
                                    agreeCount.setText(NumberFormatUtils.formatCount(--mParagraphComment.agreeCount));
                                }
                            });
                        } else {
                            //接口出错，恢复点赞前的状态
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    doUnAgreeOnMainThread(imagePraise, agreeCount);
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON is only logged, and the local praise stays as
                    // it is.
                    e.printStackTrace();
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask task, final Exception e) {
                //出错，恢复点赞前的状态
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        doUnAgreeOnMainThread(imagePraise, agreeCount);
                    }
                });
            }
        };
        TaskScheduler.getInstance().addTask(new ParaCommentPraiseTask(msgId, listener));
    }

    /**
     * 进入用户中心
     */
    private void goUserCenter() {
        // A positive authorId opens the author page keyed by that id; otherwise the user center
        // opens keyed by uin. Both get the same name and icon.
        if (mParagraphComment.authorId > 0) {//如果是作者
            JumpUtil.openAuthorPage(getEvnetListener().getFromActivity(),
                    String.valueOf(mParagraphComment.authorId),
                    mParagraphComment.userName,
                    mParagraphComment.userIcon, null);
        } else {
            JumpUtil.openUserCenter(getEvnetListener().getFromActivity(),
                    String.valueOf(mParagraphComment.uin),
                    mParagraphComment.userName,
                    mParagraphComment.userIcon, null);
        }
        if (!isImportBook) {
            RDM.stat("event_Z61", null, getEvnetListener().getFromActivity());
        }
    }

    /**
     * Never returns null: with no item, or a null first item, it returns a new empty
     * ParagraphComment, which is not stored in the list.
     */
    public ParagraphComment getData() {
        if (getItemList().size() > 0 && getItemList().get(0) != null) {
            return (ParagraphComment) getItemList().get(0);
        }
        return new ParagraphComment();
    }

    /**
     * True when the layout has at least maxLines lines and its text differs from the TextView's
     * full text. With maxLines 3, a layout of 3 lines whose text is shorter than the full text
     * returns true and shows the arrow.
     */
    private boolean isMaxLines(TextView textView, int maxLines) {
        return textView.getLayout().getLineCount() > maxLines - 1 && !textView.getLayout().getText().toString().equals(textView.getText().toString());
    }

    public boolean isFromAuthorWords() {
        return mFromAuthorWords;
    }

    public void setFromAuthorWords(boolean fromAuthorWords) {
        mFromAuthorWords = fromAuthorWords;
    }

    /**
     * 设置无顶部的padding
     */
    public void setNoPaddingTop() {
        isHavePaddingTop = false;
    }

    /**
     * 设置书评关联的笔记
     */
    public void setNote(BookNote mNote) {
        // Attaches the note to item 0 and refreshes mParagraphComment to that item. With an empty
        // list nothing happens and the note is dropped.
        if (getItemList().size() > 0 && getItemList().get(0) != null) {
            mParagraphComment = (ParagraphComment) getItemList().get(0);
            if (mParagraphComment != null) {
                mParagraphComment.mNote = mNote;
            }
        }
    }

    /**
     * 隐藏点赞弹出动画
     */
    public void tryHideAgreePopAnim() {
        // Does nothing when no popup was ever shown or it has already closed; otherwise finish
        // closes it.
        if (mAgreePopupWindow != null && mAgreePopupWindow.isShowing()) {
            mAgreePopupWindow.finish();
        }
    }

    public boolean isToping() {
        return isToping;
    }

    public void setToping(boolean toping) {
        isToping = toping;
    }
}
