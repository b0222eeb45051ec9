/*
 * Renders one reply in a chapter's reply list and handles taps on it. attachView fills the views
 * from mItem and wires three listeners. The user listener opens an author page or a user center.
 * The content listener opens the reply screen through a BookClubJump bundle once logged in. The
 * praise listener runs doAgreeOnMainThread, after a login if needed; that method updates mItem and
 * the views at once, then sends a ChapterEndParaiseTask whose failure paths post
 * doUnAgreeOnMainThread to the main looper, with mItem.agreeStatus (0 praised, -1 not) as the
 * shared state.
 */
package com.qq.reader.module.sns.reply.card;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.emotion.EmotionHelper;
import com.qq.reader.common.login.LoginCallback;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.protocol.ChapterEndParaiseTask;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.common.utils.NumberFormatUtils;
import com.qq.reader.common.utils.TimeFormatUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.BookClubJump;
import com.qq.reader.module.bookstore.qnative.item.ReplyItem;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.sns.reply.util.ReplyTextHelper;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.widget.UserCircleImageView;
import com.ixlefen.fangtang.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 章节回复Card
 *
 */
public class ChapterReplyCard extends ReplyBaseCard{


    /**
     * 用户信息中，用户点击后触发的回调
     */
    private View.OnClickListener onUserClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A user with a positive userType and a non-empty authorId goes to the author page,
            // with origin "6" in the stat. Everyone else goes to the user center by uid, with
            // origin "3".
            if(mItem.user != null && mItem.user.userType > 0 && !TextUtils.isEmpty(mItem.user.authorId)){

                HashMap<String,String> map = new HashMap<>();
                map.put("origin", "6");
                RDM.stat("event_D139", map, ReaderApplication.getApplicationImp());

                JumpUtil.openAuthorPage(getEvnetListener().getFromActivity(), mItem.user.authorId,
                        mItem.user.nickname, mItem.user.avatarUrl, null);
            }else{

                HashMap<String,String> map = new HashMap<>();
                map.put("origin", "3");
                RDM.stat("event_C286", map, ReaderApplication.getApplicationImp());

                JumpUtil.openUserCenter(getEvnetListener().getFromActivity(), mItem.user.uid,
                        mItem.user.nickname, mItem.user.avatarUrl, null);
            }
        }
    };


    /**
     * Both animations are loaded once per card from the application context and reused on every
     * tap. The scale plays when a praise is added; the shake plays when an already praised reply
     * is tapped.
     */
    private Animation mAgreeAnimaiton = AnimationUtils.loadAnimation(ReaderApplication.getApplicationImp(), R.anim.agreescale_out);
    private Animation mUnAgreeAnimaiton = AnimationUtils.loadAnimation(ReaderApplication.getApplicationImp(), R.anim.hasagree_shake);

    /**
     * 回复-点赞按钮回调
     */
    private View.OnClickListener mParaiseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The stat is recorded before the login check, so taps that only lead to a login
            // screen are counted too.
            RDM.stat("event_B367",null, ReaderApplication.getApplicationImp());
            if (!isLogin()) {
                // 未登录
                if (getEvnetListener() != null) {
                    // The activity from the event listener is cast to ReaderBaseActivity. The
                    // callback is registered before startLogin so the praise resumes only when
                    // loginResult is 1; any other result drops the tap.
                    ReaderBaseActivity rba = (ReaderBaseActivity) getEvnetListener().getFromActivity();
                    if (rba != null) {
                        rba.setLoginNextTask(new LoginCallback() {

                            @Override
                            public void onLoginResult(int loginResult) {
                                switch (loginResult) {
                                    case 1:
                                        doAgreeOnMainThread();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                        rba.startLogin();
                    }
                }
            } else {
                doAgreeOnMainThread();
            }
        }
    };

    /**
     * 评论区域，响应回调函数
     */
    private View.OnClickListener mContentListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            RDM.stat("event_B363",null, ReaderApplication.getApplicationImp());

            // The jump object and its bundle are created on every tap, but the bundle is filled
            // and used only on the logged-in path.
            BookClubJump jumpManager = new BookClubJump(null);
            Bundle b = jumpManager.getBundle();

            // Unlike the praise path, no follow-up task is registered here, so after logging in
            // the user has to tap the card again.
            if (!isLogin()) {
                // 未登录
                if (getEvnetListener() != null) {
                    ReaderBaseActivity rba = (ReaderBaseActivity) getEvnetListener().getFromActivity();
                    if (rba != null) {
                        rba.startLogin();
                    }
                }
            } else {
                // 已经登录
                if(mItem.replyId.contains("client_fake")){

                    // A reply whose id contains "client_fake" never opens the reply screen; a
                    // short toast is shown instead.
                    ReaderToast.makeText(ReaderApplication.getApplicationImp().getApplicationContext(), "\u6b63\u5728\u53d1\u9001\u56de\u590d\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5", Toast.LENGTH_SHORT).show();
                }else{

                    // The bundle carries the reply's id, its author's name, uid and black status,
                    // and the book id. It also carries the parent comment id and mCommentUid, the
                    // base card's reply status and ctype, function_type 5 and REPLY_TYPE 1, all
                    // read by the screen doJump opens.
                    b.putInt("function_type", 5);
                    b.putInt("REPLY_STATUS", getReplyStatus());//回复状态
                    b.putInt("CTYPE", getCtype());

                    b.putString("REPLY_ID", mItem.replyId);
                    b.putString("REPLY_USER_NAME", mItem.user.nickname);
                    b.putString("REPLY_UID", mItem.user.uid);
                    b.putInt("REPLY_USER_BLACK", mItem.user.blackStatus);
                    b.putString("BID", String.valueOf(mItem.bookId));

                    b.putString("COMMENT_ID", mItem.commentId);
                    b.putString("PARA_TYPE_COMMENT_UID", mCommentUid);
                    b.putInt("REPLY_TYPE", 1);

                    // location[1] is the card's top edge in window coordinates; adding the height
                    // gives its bottom edge. For example, top 400 and height 180 give 580. The key
                    // is left out when the root view is null.
                    int[] location = new int[2];
                    if(getRootView() != null){
                        getRootView().getLocationInWindow(location);
                        b.putInt("PARA_TYPE_REPLY_CARD_POSITION", location[1] + getRootView().getHeight());
                    }

                    // A fresh ReplyItem is built by writing repliednick, content and the user's
                    // uid and nickname to JSON and parsing it back, so the parcel holds only those
                    // fields. If building or parsing throws, the message is logged and the partly
                    // filled item is still put in the bundle.
                    ReplyItem clickItem = new ReplyItem();
                    try {
                        JSONObject json = new JSONObject();
                        json.put("repliednick", mItem.repliedNick);
                        json.put("content", mItem.content);

                        JSONObject userJson = new JSONObject();
                        userJson.put("uid", mItem.user.uid);
                        userJson.put("nickname", mItem.user.nickname);

                        json.put("user", userJson);

                        clickItem.parseData(json);
                    } catch (Exception e) {
                        Logger.e(TAG,e.getMessage());
                    }
                    b.putParcelable("REPLY_ORIGIN_REPLY",clickItem);

                    jumpManager.doJump(getEvnetListener());
                }
            }


        }
    };


    /**
     * 评论Card构造函数
     *
     * @param bindPage 包含评论Card的父容器
     * @param style    Card的名称
     */
    public ChapterReplyCard(NativePage bindPage, String style, int ctype) {
        // ctype goes to the base card and is read back through getCtype, both for the reply bundle
        // and for the praise request.
        super(bindPage, style, ctype);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.chapterreply_layout;
    }

    @Override
    public void attachView() {
        // With no reply bound, the views keep whatever they showed before and no listeners are
        // attached.
        if (mItem == null) {
            return;
        }

        View rootView = getRootView();
        // A tap anywhere on the card opens the reply screen. The avatar mask and the username have
        // their own listeners, so their taps open the user page instead.
        rootView.setOnClickListener(mContentListener);

        ImageView ivMask = (ImageView) ViewUtils.findView(getRootView(),R.id.avatar_img_mask);

        //user image
        UserCircleImageView ivAvatar = (UserCircleImageView) ViewUtils.findView(rootView, R.id.avatar_img);
        // The image goes on the avatar view, while the click listener goes on the mask view laid
        // over it.
        setAvatarImage(ivAvatar, mItem.user.avatarUrl, mItem.user.authorId, null);

        ivMask.setOnClickListener(onUserClickListener);

        //user name
        TextView tvCommentUsername = (TextView) ViewUtils.findView(rootView, R.id.reply_comment_username);
        tvCommentUsername.setText(mItem.user.nickname);
        tvCommentUsername.setOnClickListener(onUserClickListener);

        // 用户勋章 start
        LinearLayout userMedalContainer = (LinearLayout) ViewUtils.findView(getRootView(), R.id.reply_comment_usermedal_container);
        customUserMedal(userMedalContainer);

        //发表时间
        TextView tvPublishTime = (TextView) ViewUtils.findView(rootView, R.id.reply_comment_publishtime);
        // A server-supplied timeText wins. Only when it is null or empty is the raw timestamp
        // formatted.
        if (DensityUtil.isNullOrEmpty(mItem.timeText)) {
            tvPublishTime.setText(TimeFormatUtils.formatTime(mItem.timestamp));
        } else {
            tvPublishTime.setText(mItem.timeText);
        }

        TextView tvReplyContent = (TextView) ViewUtils.findView(rootView, R.id.reply_comment_content);
        // buildReplyText turns user names into link spans whose tap opens that uid's user center
        // with no nickname or avatar. The touch listener on both content views lets those spans
        // receive taps.
        tvReplyContent.setOnTouchListener(fixClickSpanOnTouchProblemListener);
        CharSequence replyContentText = ReplyTextHelper.buildReplyText(mItem, new ReplyTextHelper.ReplyLinkClickListener() {
            @Override
            public void onLinkClick(String uid) {
                JumpUtil.openUserCenter(getEvnetListener().getFromActivity(), uid, null, null, null);
            }
        });
        // parseEmotion is given the view's own text size so inline emoticons scale with the text.
        tvReplyContent.setText(EmotionHelper.parseEmotion(ReaderApplication.getApplicationImp(), replyContentText, tvReplyContent.getTextSize()));

        TextView tvReplyOriginContent = (TextView) ViewUtils.findView(rootView, R.id.reply_comment_origin_content);
        tvReplyOriginContent.setOnTouchListener(fixClickSpanOnTouchProblemListener);
        // The origin line has three states: the quoted reply when present, placeholder text when
        // the reply answered one that is gone (isReply 1), and hidden otherwise.
        if (mItem.originReply != null) {
            tvReplyOriginContent.setVisibility(View.VISIBLE);
            CharSequence replyOrginContentText = ReplyTextHelper.buildReplyText(mItem.originReply, new ReplyTextHelper.ReplyLinkClickListener() {
                @Override
                public void onLinkClick(String uid) {
                    JumpUtil.openUserCenter(getEvnetListener().getFromActivity(), uid, null, null, null);
                }
            });
            tvReplyOriginContent.setText(EmotionHelper.parseEmotion(ReaderApplication.getApplicationImp(), replyOrginContentText, tvReplyOriginContent.getTextSize()));
        } else {
            if (mItem.isReply == 1) {//原回复已删除
                tvReplyOriginContent.setVisibility(View.VISIBLE);
                tvReplyOriginContent.setText(R.string.comment_lost_text);
            } else {
                tvReplyOriginContent.setVisibility(View.GONE);
            }
        }

        //赞 Layout
        ViewUtils.findView(getRootView(), R.id.reply_comment_agree_clicklayout).setOnClickListener(mParaiseListener);
        //赞 Text和图标
        TextView tvAgree = (TextView) ViewUtils.findView(getRootView(), R.id.reply_comment_agree);
        ImageView ivAgreeTag = (ImageView) ViewUtils.findView(getRootView(), R.id.reply_comment_agree_tag);
        // A positive count is shown through formatCount, for example 12 becomes formatCount(12).
        // Zero or a negative count shows the fixed label in the literal instead. The same
        // expression is repeated in doAgreeOnMainThread and doUnAgreeOnMainThread.
        tvAgree.setText(mItem.agreeCount <= 0?"\u8d5e":""+NumberFormatUtils.formatCount(mItem.agreeCount));
        ivAgreeTag.setOnClickListener(mParaiseListener);
        //0为点过赞,-1为没点过赞
        if (0 == mItem.agreeStatus) {
            ivAgreeTag.setImageResource(R.drawable.bookclub_agree_press);
            tvAgree.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.bookclub_textorange));
        } else if (-1 == mItem.agreeStatus) {
            ivAgreeTag.setImageResource(R.drawable.bookclub_agree_nor);
            tvAgree.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.bookclub_textcontent));
        }
    }

    @Override
    protected void customUserMedal(LinearLayout userMedalContainer){
        // The medal layout is inflated only into an empty container, so binding the card again
        // reuses the children already there.
        if(userMedalContainer.getChildCount() == 0){
            LayoutInflater.from(userMedalContainer.getContext()).inflate(R.layout.reply_comment_chapter_usermedal_layout, userMedalContainer, true);
        }

        ImageView ivRanking = (ImageView) ViewUtils.findView(userMedalContainer, R.id.avatar_text);
        ImageView avatarText1 = (ImageView) ViewUtils.findView(userMedalContainer, R.id.avatar_text1);
        ImageView avatarText2 = (ImageView) ViewUtils.findView(userMedalContainer, R.id.avatar_text2);

        // Rank, top-user, activity, admin and myz levels count only when positive. The fan level
        // counts from 0 upward, and any non-zero authorFlag marks an author.
        boolean bToplistUser = mItem.user.rankLevel > 0;
        boolean bPinnacleUser = mItem.user.topUser > 0 ;
        boolean bAuthor = mItem.user.authorFlag != 0;
        boolean bActivityLevelUser = mItem.user.activityLevel > 0;
        boolean bFansLevelUser = mItem.user.fanLevel >= 0;
        boolean bAdmin = mItem.user.adminType > 0;

        //书评区，同一个位置，作者标识优先级比用户等级标识高
        if (bAuthor) {
            // The author tag takes the shared slot and hides both the activity and fan icons. For
            // non-authors, those two icons are shown or hidden independently.
            ivRanking.setVisibility(View.VISIBLE);
            ivRanking.setImageResource(R.drawable.bookclub_comment_user_tag_author);
            avatarText1.setVisibility(View.GONE);
            avatarText2.setVisibility(View.GONE);
        } else {
            ivRanking.setVisibility(View.GONE);
            if (bActivityLevelUser) {
                avatarText1.setVisibility(View.VISIBLE);
                avatarText1.setImageResource(getActivityLevelIconId(mItem.user.activityLevel));
            } else {
                avatarText1.setVisibility(View.GONE);
            }
            if (bFansLevelUser) {
                avatarText2.setVisibility(View.VISIBLE);
                avatarText2.setImageResource(getFanLevelIconId(mItem.user.fanLevel));
            } else {
                avatarText2.setVisibility(View.GONE);
            }
        }

        ImageView imgRank = (ImageView) ViewUtils.findView(userMedalContainer, R.id.img_rank_level);
        // The rank view is used only when the inflated layout provides it. Its drawable level
        // comes from getRankImageLevel rather than from a separate image resource.
        if (imgRank != null) {
            if (bToplistUser) {
                imgRank.setVisibility(View.VISIBLE);
                imgRank.setImageLevel(DensityUtil.getRankImageLevel(mItem.user.rankLevel));
            } else {
                imgRank.setVisibility(View.GONE);
            }
        }

        // admin
        ImageView ivAdmin = (ImageView) ViewUtils.findView(getRootView(), R.id.avatar_admin);
        if (bAdmin) {
            ivAdmin.setVisibility(View.VISIBLE);
            // adminType is 1-based while the icon getter takes a 0-based index, so adminType 1
            // picks icon 0; myzLevel below is shifted the same way. The admin, month and myz views
            // are looked up from the root view, not from the medal container.
            ivAdmin.setImageResource(getAdminIconId(mItem.user.adminType - 1));
        } else {
            ivAdmin.setVisibility(View.GONE);
        }

        ImageView commentTopUser = (ImageView) ViewUtils.findView(userMedalContainer, R.id.img_comment_topuser);
        if (bPinnacleUser) {
            commentTopUser.setVisibility(View.VISIBLE);
        } else {
            commentTopUser.setVisibility(View.GONE);
        }

        ImageView imgMonth = (ImageView) ViewUtils.findView(getRootView(), R.id.month_icon);
        // The month view is hidden only for a non-author for whom all five of the rank, top-user,
        // activity, fan and admin flags hold. In every other case setMonthIcon decides its state
        // from monthIconType.
        if (bAuthor || !bToplistUser || !bPinnacleUser || !bActivityLevelUser || !bFansLevelUser || !bAdmin) {
            DensityUtil.setMonthIcon(mItem.user.monthIconType, imgMonth, false);
        }else{
            imgMonth.setVisibility(View.GONE);
        }

        boolean bMyzLevelUser = mItem.user.myzLevel > 0;
        ImageView imgMyzIcon = (ImageView) ViewUtils.findView(getRootView(), R.id.img_myz_icon);
        if (bMyzLevelUser) {
            imgMyzIcon.setVisibility(View.VISIBLE);
            imgMyzIcon.setImageResource(getMYZLevelIconId(mItem.user.myzLevel -1));
        } else {
            imgMyzIcon.setVisibility(View.GONE);
            // The drawable is cleared as well as hidden, so no earlier level's icon stays in the
            // view.
            imgMyzIcon.setImageDrawable(null);
        }

        showKolLayout(2);
        // 用户勋章 end
    }

    /**
     * 点赞
     */
    public void doAgreeOnMainThread() {

        // The views are looked up on each call and may be null. Each view update below is guarded
        // separately, while mItem is still changed.
        final TextView tvAgree = (TextView) ViewUtils.findView(getRootView(), R.id.reply_comment_agree);
        final ImageView ivAgreeTag = (ImageView) ViewUtils.findView(getRootView(), R.id.reply_comment_agree_tag);
        //确认数据有效
        if (mItem != null && !TextUtils.isEmpty(mItem.replyId)) {
            // Tapping an already praised reply sends no request; it only plays the shake and keeps
            // the orange color. The listener disables clicks on the icon until the animation ends.
            if (0 == mItem.agreeStatus) {//如果已经赞过了
                if (ivAgreeTag != null) {
                    ivAgreeTag.startAnimation(mUnAgreeAnimaiton);
                    mUnAgreeAnimaiton.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                            ivAgreeTag.setClickable(false);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            ivAgreeTag.setClickable(true);
                        }
                    });
                }
                if (tvAgree != null) {
                    tvAgree.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.bookclub_textorange));
                }
            } else {//没有赞过
                //设置赞
                mItem.agreeStatus = 0;

                if (tvAgree != null) {
                    // The count is raised only when the text view was found, so the number shown
                    // and mItem.agreeCount move together.
                    mItem.agreeCount += 1;
                    tvAgree.setText(mItem.agreeCount <= 0?"\u8d5e":""+NumberFormatUtils.formatCount(mItem.agreeCount));
                }
                if (ivAgreeTag != null) {
                    ivAgreeTag.setImageResource(R.drawable.bookclub_agree_press);
                    ivAgreeTag.startAnimation(mAgreeAnimaiton);
                    mAgreeAnimaiton.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                            ivAgreeTag.setClickable(false);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            ivAgreeTag.setClickable(true);
                        }
                    });
                }
                if (tvAgree != null) {
                    tvAgree.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.bookclub_textorange));
                }

                //请求网络
                ChapterEndParaiseTask chapterEndParaiseTask = new ChapterEndParaiseTask(new ProtocolTaskListener() {

                    @Override
                    public void onConnectionRecieveData(ReaderProtocolTask task, String serverData, long errorCode) {

                        try {
                            JSONObject jsonObject = new JSONObject(serverData);
                            int code = jsonObject.optInt("code");
                            // 点赞失败，还原点赞状态
                            if (code != 0 && code != 1) {
                                // The undo is posted to the main looper so that its view changes
                                // run on the UI thread, whichever thread delivers the result.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {

                                    @Override
                                    public void run() {
                                        doUnAgreeOnMainThread();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onConnectionError(ReaderProtocolTask task, Exception e) {
                        Logger.d("TPush", "onConnectionError " + e);
                        // A connection error always undoes the optimistic praise, the same way a
                        // rejected code does.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {

                            @Override
                            public void run() {
                                doUnAgreeOnMainThread();
                            }
                        });
                    }
                }, mItem.bookId, mItem.replyId, getCtype());
                // The request carries the book id, reply id and ctype and is queued on the shared
                // TaskScheduler. Its listener is the only path back to doUnAgreeOnMainThread.
                TaskScheduler.getInstance().addTask(chapterEndParaiseTask);
            }
        }

    }

    /**
     * 取消点赞
     */
    public void doUnAgreeOnMainThread() {
        // The failure toast is shown first, even when mItem turns out to be missing and nothing
        // else is changed.
        ReaderToast.makeText(ReaderApplication.getApplicationImp(), "\u70b9\u8d5e\u5931\u8d25", Toast.LENGTH_SHORT).show();

        //确认数据有效
        if (mItem == null || TextUtils.isEmpty(mItem.replyId)) {
            return;
        }
        TextView tvAgree = (TextView) ViewUtils.findView(getRootView(), R.id.reply_comment_agree);
        //之前已经赞过
        if (0 == mItem.agreeStatus && tvAgree != null) {
            // The optimistic +1 is taken back: 5 becomes 4, 1 becomes 0.
            if (mItem.agreeCount > 0) {
                mItem.agreeCount -= 1;
                tvAgree.setText(mItem.agreeCount <= 0?"\u8d5e":""+NumberFormatUtils.formatCount(mItem.agreeCount));
            }
        }
        ImageView ivAgreeTag = (ImageView) ViewUtils.findView(getRootView(), R.id.reply_comment_agree_tag);
        if (ivAgreeTag != null) {
            ivAgreeTag.setImageResource(R.drawable.bookclub_agree_nor);
        }
        if (tvAgree != null) {
            // This color differs from bookclub_textcontent, which attachView uses for a reply that
            // has not been praised.
            tvAgree.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.bookclub_textlightgray));
        }
        //设置没赞过
        mItem.agreeStatus = -1;
    }


}
