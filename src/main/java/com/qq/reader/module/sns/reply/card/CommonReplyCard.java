/*
 * Renders one reply as a card in a native feed page and handles its taps. parseData turns a JSON
 * object into a single CommentItem and derives the card id. attachView binds the avatar, nickname,
 * badges, reply text, quoted text, floor/time line and the agree and comment counters. Click
 * listeners route to login, to profile pages, or to a BookClubJump whose Bundle fillActionBundle
 * fills from the item and the cardType string. Agreeing updates the item and views at once, then
 * queues a ChapterEndParaiseTask whose listener posts either a rollback or a resave broadcast to
 * the main Handler. Other cards showing the same reply are kept in step through function_type 1001
 * bundles sent to the event listener and through the ReplyCardCallback methods.
 */
package com.qq.reader.module.sns.reply.card;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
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
import com.qq.reader.common.login.LoginCallback;
import com.qq.reader.common.login.model.LoginUser;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.protocol.ChapterEndParaiseTask;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.common.utils.NumberFormatUtils;
import com.qq.reader.common.utils.TimeFormatUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.bookstore.qnative.BookClubJump;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.bookstore.qnative.item.CommentItem;
import com.qq.reader.module.bookstore.qnative.item.ReplyItem;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.sns.reply.callback.ReplyCardCallback;
import com.qq.reader.module.sns.reply.util.ReplyTextHelper;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.popup.AgreePopupWindow;
import com.qq.reader.widget.UserCircleImageView;
import com.qq.reader.widget.kol.KOLLayout;
import com.ixlefen.fangtang.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The card's data is the first element of the base item list; getCommentItem returns it or null,
 * and most methods return early or fall back when it is null.
 */
public class CommonReplyCard extends BaseCommentCard implements ReplyCardCallback {
    /**
     * Suffix appended to the reply id in parseData, so a top-pinned copy of a reply gets a card id
     * distinct from its plain copy while the signal stays the bare reply id.
     */
    public static final String IS_TOP_REPLY = "IS_TOP_REPLY";

    /**
     * Suffix for copies shown in the hot list; parseData checks it before the top-reply suffix.
     */
    public static final String IS_HOT_REPLY = "IS_HOT_REPLY";

    /**
     * Compared against literal strings such as BOOK_COMMENT_REPLY or CHAPTER_REPLY to choose
     * bundle fields, visible badges, agree visibility, stat events and the UI level; a value
     * matching none of them takes none of those branches.
     */
    private String cardType;
    /**
     * Passed to the base class, sent as CTYPE and to the agree task; for BOOK_LIST_REPLY only the
     * value 10 changes the badge layout.
     */
    private int ctype;

    /**
     * Bound to the main looper so the agree task's listener can post view updates back to the UI
     * thread.
     */
    private Handler mainHandler;
    /**
     * Applied to both text views that carry clickable spans built by ReplyTextHelper.
     */
    private View.OnTouchListener fixClickSpanOnTouchProblemListener;

    private boolean isTopReply;
    private boolean isInHotList;
    /**
     * Taken from the JSON "placeholder" flag; parseData returns false when it is set.
     */
    private boolean isPlaceholder;

    /**
     * Both animations are loaded once per card; only canntAgreeAnim is started in this class, on a
     * repeat agree.
     */
    private Animation agreeAnim;
    private Animation canntAgreeAnim;

    /**
     * Uid of the thread owner, set from outside; getReplyStatus compares it with the logged-in uid
     * and fillActionBundle copies it into the jump bundle.
     */
    public String mCommentUid;

    /**
     * Keeps its own copies of cardType and type for the branching below, and creates the
     * main-thread handler and both animations before any view is bound.
     */
    public CommonReplyCard(NativePage nativePage, String cardType, int type) {
        super(nativePage, cardType, type);
        this.cardType = cardType;
        ctype = type;
        mainHandler = new Handler(Looper.getMainLooper());
        fixClickSpanOnTouchProblemListener = ReplyTextHelper.getFixClickSpanListener();
        initAnim();
    }

    private void initAnim(){
        // Loaded with the application context, so no activity is needed when the card is
        // constructed.
        agreeAnim = AnimationUtils.loadAnimation(ReaderApplication.getApplicationImp(),R.anim.agreescale_out);
        canntAgreeAnim = AnimationUtils.loadAnimation(ReaderApplication.getApplicationImp(),R.anim.hasagree_shake);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.card_common_reply;
    }

    @Override
    protected boolean parseData(JSONObject data) throws Exception {
        getItemList().clear();
        isPlaceholder = data.optBoolean("placeholder");

        CommentItem item = new CommentItem();
        item.parseData(data);
        addItem(item);

        String replyId = data.optString("replyid");
        // The hot-list flag wins, so a reply that is both hot and top gets only the hot suffix;
        // both flags must be set before parseData runs.
        if (isInHotList) {
            setCardId(replyId + IS_HOT_REPLY);
        } else if (isTopReply) {
            setCardId(replyId + IS_TOP_REPLY);
        } else {
            setCardId(replyId);
        }
        setSignal(replyId);

        parseKols(data);

        return !isPlaceholder;
    }

    /**
     * Copies the reply's identity and context into the jump bundle; does nothing when there is no
     * item. function_type is put only for the listed card types, so a caller can overwrite it
     * after this call, as the comment button does.
     */
    private void fillActionBundle(Bundle params) {
        CommentItem commentItem = getCommentItem();
        if (commentItem != null) {
            if ("BOOK_PK_REPLY".equals(cardType) || "CHAPTER_REPLY".equals(cardType)) {
                params.putInt("function_type", 5);
            } else if ("BOOK_COMMENT_REPLY".equals(cardType) || "BOOK_LIST_REPLY".equals(cardType)
                || "BIG_GOD_REPLY".equals(cardType) || "TOPICS_REPLY".equals(cardType)) {
                params.putInt("function_type", 4);
                params.putBoolean("SHOWKEYBOARD", true);
            }

            params.putString("REPLY_ID", commentItem.replyId);
            params.putString("REPLY_USER_NAME", commentItem.user.nickname);
            params.putString("REPLY_UID", commentItem.user.uid);
            params.putInt("REPLY_USER_BLACK", commentItem.user.blackStatus);
            params.putString("BID", String.valueOf(commentItem.bookId));
            params.putString("COMMENT_ID", commentItem.commentId);
            params.putString("PARA_TYPE_COMMENT_UID", mCommentUid);
            // is_reply starts from the item's isReply flag and BOOK_COMMENT_REPLY then forces it
            // to true, so these two puts must stay in this order.
            params.putBoolean("is_reply", commentItem.isReply == 1);
            if("BOOK_COMMENT_REPLY".equals(cardType)){
                params.putBoolean("is_reply",true);
            }

            // Bottom edge of the card in window coordinates, e.g. a top y of 800 plus a height of
            // 200 gives 1000; the key is left out when the root view does not exist yet.
            int[] tempLocation = new int[2];
            if(getRootView() != null) {
                getRootView().getLocationInWindow(tempLocation);
                params.putInt("PARA_TYPE_REPLY_CARD_POSITION", tempLocation[1] + getRootView().getHeight());
            }
            params.putInt("CTYPE", getCtype());
            // One of the codes from getReplyStatus, 0 when nobody is logged in.
            params.putInt("REPLY_STATUS", getReplyStatus(commentItem));
            // IS_TOPREPLY is only sent for these four card types and reflects the item's best
            // flag, not the isTopReply field.
            if ("BIG_GOD_REPLY".equals(cardType) || "TOPICS_REPLY".equals(cardType) || "BOOK_LIST_REPLY".equals(cardType) || "BOOK_COMMENT_REPLY".equals(cardType)) {
                params.putBoolean("IS_TOPREPLY", commentItem.isBest());
            }
            if ("BOOK_PK_REPLY".equals(cardType) || "CHAPTER_REPLY".equals(cardType)) {
                params.putInt("REPLY_TYPE", 1);
            }
            if ("BOOK_LIST_REPLY".equals(cardType)) {
                params.putInt("REPLY_FROM", 1001);
            }

            // Chapter replies also carry a ReplyItem rebuilt from a small JSON of repliednick,
            // content and the author's uid and nickname. If building it throws, the message is
            // logged and the partly filled ReplyItem is still put into the bundle.
            if ("CHAPTER_REPLY".equals(cardType)) {
                ReplyItem replyItem = new ReplyItem();
                try {
                    JSONObject data = new JSONObject();
                    data.put("repliednick", commentItem.repliedNick);
                    data.put("content", commentItem.content);
                    JSONObject user = new JSONObject();
                    user.put("uid", commentItem.user.uid);
                    user.put("nickname", commentItem.user.nickname);
                    data.put("user", user);
                    replyItem.parseData(data);
                } catch (Exception e) {
                    Logger.e(TAG, e.getMessage());
                }
                params.putParcelable("REPLY_ORIGIN_REPLY", replyItem);
            }
        }
    }

    /**
     * Tap on the card body. Logged-out users are sent to login, and on result 1 the tap is
     * replayed through getRootView().performClick(), which re-enters this listener once logged in.
     * A fake card only shows a wait toast; otherwise the bundle is filled and BookClubJump
     * navigates.
     */
    private View.OnClickListener onCardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The bundle belongs to the jump object, so filling it in place is what configures the
            // jump.
            BookClubJump jump = new BookClubJump(null);
            Bundle params = jump.getBundle();
            if (!isLogin()) {//未登录
                if (getEvnetListener() != null) {
                    // The event listener's activity is cast to ReaderBaseActivity to queue a
                    // post-login task; with no listener or no activity the tap is dropped.
                    ReaderBaseActivity activity = (ReaderBaseActivity) getEvnetListener().getFromActivity();
                    if (activity != null) {
                        activity.setLoginNextTask(new LoginCallback() {
                            @Override
                            public void onLoginResult(int result) {
                                // Only result 1 replays the tap; any other login result leaves it
                                // dropped.
                                switch (result) {
                                    case 1:
                                        getRootView().performClick();
                                        break;
                                }
                            }
                        });
                        activity.startLogin();
                    }
                }
            } else {
                if(isFakeCard()){
                    ReaderToast.makeText(ReaderApplication.getApplicationImp(), "正在发送回复，请稍后再试", Toast.LENGTH_SHORT).show();
                }else{
                    fillActionBundle(params);
                    jump.jump(getEvnetListener());
                }
            }
        }
    };

    /**
     * Picks the profile destination by user type: a positive userType with an authorId opens the
     * author page through a URL, userType 0 with a uid opens the user center, and any other
     * combination does nothing. Each branch records its own stat event before navigating.
     */
    private View.OnClickListener onUserClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            CommentItem commentItem = getCommentItem();
            if (commentItem == null || commentItem.user == null) {
                return;
            }
            if (commentItem.user.userType > 0 && !TextUtils.isEmpty(commentItem.user.authorId)) {//事件埋点 跳转作者主页
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("origin", 6 + "");
                RDM.stat("event_D139", map, ReaderApplication.getApplicationImp());
                // The author page URL carries authorId, nickname and avatarUrl as query values; an
                // exception from URLCenter is caught and printed, so the tap then has no further
                // effect.
                String queryString = String.format("uniteqqreader://nativepage/authors/mainpage?authorId=%s&realname=%s&iconUrl=%s",
                    commentItem.user.authorId, commentItem.user.nickname, commentItem.user.avatarUrl);
                try {
                    URLCenter.excuteURL(getEvnetListener().getFromActivity(), queryString, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (commentItem.user.userType == 0 && !TextUtils.isEmpty(commentItem.user.uid)) {//事件埋点 跳转个人主页
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("origin", 3 + "");
                RDM.stat("event_C286", map, ReaderApplication.getApplicationImp());
                JumpUtil.openUserCenter(getEvnetListener().getFromActivity(), commentItem.user.uid,
                    commentItem.user.nickname, commentItem.user.avatarUrl, null);
            }
        }
    };


    /**
     * Calls doAgreeOnMainThread directly when logged in, or after a login that reports result 1.
     * The per-type stat events below run on every tap, including a tap that only starts login.
     */
    private View.OnClickListener onAgreeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!isLogin()) {
                if (getEvnetListener() != null) {
                    ReaderBaseActivity activity = (ReaderBaseActivity) getEvnetListener().getFromActivity();
                    if (activity != null) {
                        activity.setLoginNextTask(new LoginCallback() {
                            @Override
                            public void onLoginResult(int result) {
                                switch (result) {
                                    case 1:
                                        doAgreeOnMainThread();
                                        break;
                                }
                            }
                        });
                        activity.startLogin();
                    }
                }
            } else {
                doAgreeOnMainThread();
            }

            if ("BOOK_COMMENT_REPLY".equals(cardType)) {
                RDM.stat("event_Z444", null, ReaderApplication.getApplicationImp());//点赞书评回复
            } else if ("BOOK_PK_REPLY".equals(cardType)) {
                RDM.stat("event_Z449", null, ReaderApplication.getApplicationImp());//点赞PK赛回复
            }
        }
    };

    /**
     * agreeStatus 0 is the agreed state: tapping again only shakes the icon. Any other status is
     * switched to 0 at once, the count goes up by one, a popup shows and the ChapterEndParaiseTask
     * is queued. The listener rolls back through doUnAgreeOnMainThread on an empty response, a
     * connection error or a code other than 0 and 1. Public because the login callback also calls
     * it.
     */
    public void doAgreeOnMainThread() {
        // Recorded before any check, so it counts fake cards and repeat taps as well.
        RDM.stat("event_C177", null, ReaderApplication.getApplicationImp());

        final CommentItem commentItem = getCommentItem();
        if (commentItem == null) {
            return;
        }

        if (isFakeCard()) {
            ReaderToast.makeText(ReaderApplication.getApplicationImp(), "正在发送回复，请稍后再试", Toast.LENGTH_SHORT).show();
        } else {
            // Locks on the class object, shared with doUnAgreeOnMainThread and with every
            // CommonReplyCard instance, so an agree and a rollback never interleave on an item's
            // status and count.
            synchronized (CommonReplyCard.class) {
                final ImageView agreeImage = (ImageView) ViewUtils.findView(getRootView(), R.id.iv_agree);
                final TextView agreeTextView = (TextView) ViewUtils.findView(getRootView(), R.id.tv_agree_count);
                final View agreeLayout = ViewUtils.findView(getRootView(), R.id.ll_agree_layout);
                // agreeStatus 0 matches the pressed drawable in attachAgreeView, so this branch
                // handles a tap on an already agreed reply.
                if (commentItem.agreeStatus == 0) {
                    if (agreeImage != null) {
                        agreeImage.startAnimation(canntAgreeAnim);
                        // Disables clicks on the icon while the shake runs and re-enables them
                        // when it ends.
                        canntAgreeAnim.setAnimationListener(new Animation.AnimationListener(){
                            @Override
                            public void onAnimationStart(Animation animation) {
                                agreeImage.setClickable(false);
                            }
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                agreeImage.setClickable(true);
                            }
                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                    }
                } else {
                    // The status flips before the server answers, so a second tap during the
                    // request lands in the shake branch instead of sending again.
                    commentItem.agreeStatus = 0;
                    if (agreeTextView != null) {
                        // The count changes only when the text view exists, e.g. 41 becomes 42 and
                        // is shown formatted; 0 or less shows empty text.
                        commentItem.agreeCount++;
                        agreeTextView.setText(commentItem.agreeCount <= 0 ? "" : NumberFormatUtils.formatCount(commentItem.agreeCount));
                    }
                    if (agreeImage != null) {
                        AgreePopupWindow.showNormal(getEvnetListener().getFromActivity() ,agreeImage ,agreeLayout, R.drawable.bookclub_agree_press, true);
                    }
                    ProtocolTaskListener task = new ProtocolTaskListener(){
                        @Override
                        public void onConnectionRecieveData(ReaderProtocolTask task, String responseData, long dataLenghth) {
                            if (TextUtils.isEmpty(responseData)) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        doUnAgreeOnMainThread(commentItem);
                                    }
                                });
                            } else {
                                try {
                                    JSONObject json = new JSONObject(responseData);
                                    int code = json.optInt("code");
                                    // Codes 0 and 1 both count as success; a response without a
                                    // code field reads as 0 and also counts. A body that is not
                                    // valid JSON throws, which is printed and leaves the agree in
                                    // place.
                                    if (code != 0 && code != 1) {
                                        mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                doUnAgreeOnMainThread(commentItem);
                                            }
                                        });
                                    } else {
                                        if(!"CHAPTER_REPLY".equals(cardType) && !"BOOK_LIST_REPLY".equals(cardType)) {   //书单、段评的回复不保存数据
                                            // doReSave runs directly in the listener callback, and
                                            // only the broadcast to other cards is posted to the
                                            // main handler.
                                            doReSave();
                                            mainHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    notifyResaveData();
                                                }
                                            });
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onConnectionError(ReaderProtocolTask task, Exception e) {
                            Logger.d("TPush", "onConnectionError " + e);
                            // A connection error rolls back on the main thread just like a
                            // rejected code.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    doUnAgreeOnMainThread(commentItem);
                                }
                            });
                        }
                    };

                    // Sends the item's bookId and replyId with the card's ctype; it is queued
                    // after the views change, so the agree shows before the server answers.
                    TaskScheduler.getInstance().addTask(new ChapterEndParaiseTask(task, commentItem.bookId, commentItem.replyId, getCtype()));

                }
                // Runs in both branches, so the counter turns orange for a new agree and for a
                // repeat tap.
                if (agreeTextView != null) {
                    agreeTextView.setTextColor(ContextCompat.getColor(ReaderApplication.getApplicationImp(), R.color.bookclub_textorange));
                }
            }
        }
    }

    /**
     * Rolls back a failed agree and always shows a failure toast. When the item has a reply id and
     * both views exist, it decrements the count if the status is still 0 and the count at least 1
     * (e.g. 42 back to 41), restores the normal icon and color, sets agreeStatus to -1 and tells
     * other cards to refresh. The status becomes -1 even when the count was not decremented.
     */
    private void doUnAgreeOnMainThread(CommentItem commentItem) {
        synchronized (CommonReplyCard.class) {
            ReaderToast.makeText(ReaderApplication.getApplicationImp(), "点赞失败", Toast.LENGTH_SHORT).show();
            if(!TextUtils.isEmpty(commentItem.replyId)) {
                ImageView agreeImage = (ImageView) ViewUtils.findView(getRootView(), R.id.iv_agree);
                TextView agreeTextView = (TextView) ViewUtils.findView(getRootView(), R.id.tv_agree_count);
                if (agreeImage != null && agreeTextView != null) {
                    if (commentItem.agreeStatus == 0 && commentItem.agreeCount >= 1) {
                        commentItem.agreeCount--;
                        agreeTextView.setText(commentItem.agreeCount <= 0 ? "" : NumberFormatUtils.formatCount(commentItem.agreeCount));
                    }
                    agreeImage.setImageResource(R.drawable.icon_new_agree_normal);
                    agreeTextView.setTextColor(ContextCompat.getColor(ReaderApplication.getApplicationImp(), R.color.text_color_c103));
                    commentItem.agreeStatus = -1;
                    notifyRefreshOtherSameCard();
                }
            }
        }
    }

    /**
     * Same login and fake-card gates as the card tap. After fillActionBundle, function_type is
     * overwritten with 10, so the order of these two calls decides the value sent. On login result
     * 1 the click is replayed on the tapped view itself.
     */
    private View.OnClickListener onCommentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!isLogin()) {
                if (getEvnetListener() != null) {
                    ReaderBaseActivity activity = (ReaderBaseActivity) getEvnetListener().getFromActivity();
                    if (activity != null) {
                        activity.setLoginNextTask(new LoginCallback() {
                            @Override
                            public void onLoginResult(int result) {
                                switch (result) {
                                    case 1:
                                        view.performClick();
                                        break;
                                }
                            }
                        });
                        activity.startLogin();
                    }
                }
            } else {
                BookClubJump jump = new BookClubJump(null);
                Bundle params = jump.getBundle();
                if(isFakeCard()){
                    ReaderToast.makeText(ReaderApplication.getApplicationImp(), "正在发送回复，请稍后再试", Toast.LENGTH_SHORT).show();
                }else {
                    fillActionBundle(params);
                    params.putInt("function_type", 10);
                    jump.jump(getEvnetListener());
                }
            }
        }
    };

    /**
     * Shows the quoted reply only when isReply is 1 and hides the view otherwise; a missing
     * originReply shows the lost-comment string. Otherwise up to two name and content specs are
     * built, one from the quoted reply's repliedNick with the current item's preview and one from
     * its nickname with its own preview, and ReplyTextHelper combines them with the quoted content
     * at the view's text size.
     */
    private void attachOriginContent(CommentItem commentItem) {
        final TextView originContent = (TextView) ViewUtils.findView(getRootView(), R.id.tv_reply_reply_content);
        if (commentItem.isReply != 1) {
            originContent.setVisibility(View.GONE);
        } else {
            originContent.setVisibility(View.VISIBLE);
            if (commentItem.originReply == null) {
                originContent.setText(R.string.comment_lost_text);
            } else {
                ReplyTextHelper.ReplyContentSpec attachedRepliedNick = null;
                // the quoted reply's own addressee: a quoted reply that answered no one shows as "name：text"
                if (!TextUtils.isEmpty(commentItem.originReply.getRepliedNick())) {
                    String content = commentItem.hasPreview ? commentItem.preview : commentItem.defaultPreview;
                    attachedRepliedNick = new ReplyTextHelper.ReplyContentSpec(commentItem.originReply.getRepliedNick(), content, commentItem.hasPreview);
                }
                ReplyTextHelper.ReplyContentSpec attachedReplyNick = null;
                if (commentItem.originReply != null && !TextUtils.isEmpty(commentItem.originReply.getNickName())) {
                    String preview = commentItem.originReply.hasPreview() ? commentItem.originReply.getPreview() : commentItem.originReply.getDefaultPreview(); // 有预览用预览，否则用回复内容
                    attachedReplyNick = new ReplyTextHelper.ReplyContentSpec(commentItem.originReply.getNickName(), preview, commentItem.originReply.hasPreview());
                }
                originContent.setText(ReplyTextHelper.buildText(getEvnetListener().getFromActivity(), commentItem.originReply.getContent(), attachedRepliedNick, attachedReplyNick, originContent.getTextSize()));
                // Lets taps on the clickable spans in the built text reach their handlers.
                originContent.setOnTouchListener(fixClickSpanOnTouchProblemListener);
            }
        }
    }

    /**
     * The replied-to name is attached only when isReply is 1 and repliedNick is non-empty, using
     * preview when hasPreview is set and defaultPreview otherwise. The item's best flag is passed
     * to buildReplyText along with the content.
     */
    private void attachReplyContent(CommentItem commentItem) {
        final TextView content = (TextView) ViewUtils.findView(getRootView(), R.id.tv_reply_content);
        ReplyTextHelper.ReplyContentSpec attachedRepliedNick = null;
        if (commentItem.isReply == 1 && !TextUtils.isEmpty(commentItem.repliedNick)) {
            attachedRepliedNick = new ReplyTextHelper.ReplyContentSpec(commentItem.repliedNick, commentItem.hasPreview ? commentItem.preview : commentItem.defaultPreview, commentItem.hasPreview);
        }
        content.setText(ReplyTextHelper.buildReplyText(getEvnetListener().getFromActivity(), commentItem.isBest(), commentItem.content, attachedRepliedNick, content.getTextSize()));
        content.setOnTouchListener(fixClickSpanOnTouchProblemListener);
    }

    @Override
    public void attachView() {
        CommentItem commentItem = getCommentItem();
        if (commentItem == null) {
            return;
        }
        View rootView = getRootView();
        rootView.setOnClickListener(onCardClickListener);
        //头像
        ImageView userIconMask = (ImageView) ViewUtils.findView(rootView, R.id.avatar_img_mask);
        userIconMask.setOnClickListener(onUserClickListener);
        UserCircleImageView tmpUserIcon = (UserCircleImageView) ViewUtils.findView(rootView, R.id.avatar_img);
        // The authorId is passed alongside the avatar URL to the base class's avatar loader.
        setAvatarImage(tmpUserIcon, commentItem.user.avatarUrl, commentItem.user.authorId, null);

        //昵称
        TextView username = (TextView) ViewUtils.findView(rootView, R.id.reply_comment_username);
        username.setText(commentItem.user.nickname);
        username.setOnClickListener(onUserClickListener);

        LinearLayout usermedalContainer = (LinearLayout) ViewUtils.findView(rootView, R.id.reply_comment_usermedal_container);
        // Badges depend on cardType and, for book lists, on ctype.
        customUserMark(usermedalContainer, commentItem);

        // 回复内容
        attachReplyContent(commentItem);
        // 回复的内容
        attachOriginContent(commentItem);
        TextView tvIndexTime = (TextView)ViewUtils.findView(rootView, R.id.tv_reply_index_and_time);

        // Example: floor text "3F" and time text "2 minutes ago" give "3F 2 minutes ago". The
        // floor is added only for BOOK_COMMENT_REPLY, and an empty timeText falls back to
        // formatting the raw timestamp.
        StringBuilder stringBuilder = new StringBuilder();
        if(cardType.equals("BOOK_COMMENT_REPLY")){  //书评回复添加回复楼层信息
            if(!DensityUtil.isNullOrEmpty(commentItem.getFloorText())) {
                stringBuilder.append(commentItem.getFloorText()).append(" ");
            }
        }

        if(!DensityUtil.isNullOrEmpty(commentItem.timeText)){
            stringBuilder.append(commentItem.timeText);
        }
        else{
            stringBuilder.append(TimeFormatUtils.formatTime(commentItem.timestamp));
        }
        tvIndexTime.setText(stringBuilder.toString());

        attachAgreeView(commentItem);
    }

    /**
     * refresh also calls this to redraw just the counters. The comment counter is always shown,
     * and the agree block is hidden for BIG_GOD_REPLY and TOPICS_REPLY. Counts of 0 or less show
     * empty text; icon and color follow agreeStatus, with 0 drawn pressed and orange and any other
     * value drawn normal.
     */
    private void attachAgreeView(CommentItem commentItem) {
        View rootView = getRootView();
        // 评论
        LinearLayout commentLayout = (LinearLayout) ViewUtils.findView(rootView, R.id.ll_comment_layout);
        TextView commentCount = (TextView) ViewUtils.findView(rootView, R.id.tv_comment_count);
        commentLayout.setVisibility(View.VISIBLE);
        commentCount.setText(commentItem.commentCount <= 0 ? "" : NumberFormatUtils.formatCount(commentItem.commentCount));
        commentLayout.setOnClickListener(onCommentClickListener);

        // 赞同
        LinearLayout agreeLayout = (LinearLayout) ViewUtils.findView(rootView, R.id.ll_agree_layout);
        ImageView agreeImage = (ImageView) ViewUtils.findView(rootView, R.id.iv_agree);
        TextView agreeNum = (TextView) ViewUtils.findView(rootView, R.id.tv_agree_count);
        if ("BIG_GOD_REPLY".equals(cardType) || "TOPICS_REPLY".equals(cardType)) {
            agreeLayout.setVisibility(View.GONE);
        } else {
            agreeLayout.setVisibility(View.VISIBLE);
            agreeNum.setText(commentItem.agreeCount <= 0 ? "" : NumberFormatUtils.formatCount(commentItem.agreeCount));
            agreeLayout.setOnClickListener(onAgreeClickListener);
            agreeImage.setOnClickListener(onAgreeClickListener);
            if (commentItem.agreeStatus == 0) {
                agreeImage.setImageResource(R.drawable.bookclub_agree_press);
                agreeNum.setTextColor(ContextCompat.getColor(ReaderApplication.getApplicationImp(), R.color.bookclub_textorange));
            } else {
                agreeImage.setImageResource(R.drawable.icon_new_agree_normal);
                agreeNum.setTextColor(ContextCompat.getColor(ReaderApplication.getApplicationImp(), R.color.text_color_c103));
            }

            // Because refresh calls this method, the exposure event runs on every refresh of a
            // book comment reply card, not only on the first bind.
            if ("BOOK_COMMENT_REPLY".equals(cardType)) {
                RDM.stat("event_Z443", null, ReaderApplication.getApplicationImp());//曝光书评回复
            }
        }
    }

    /**
     * Inflates the badge layout into the container only when it is empty, so reused views keep one
     * copy. For BOOK_COMMENT_REPLY and CHAPTER_REPLY a master user gets only the author badge,
     * while others get up to four level badges; the other card types follow their own branches
     * below.
     */
    private void customUserMark(LinearLayout container, final CommentItem commentItem) {
        if (container.getChildCount() == 0) {
            LayoutInflater.from(container.getContext()).inflate(R.layout.layout_common_reply_card_user_mark, container, true);
        }
        boolean hasActivityLevel = commentItem.user.activityLevel > 0;
        // Unlike the other levels, a fans level of 0 already counts as present.
        boolean hasFansLevel = commentItem.user.fansLevel >= 0;
        boolean hasUserLevel = commentItem.user.userLevel > 0;
        boolean displayAdmin = ((commentItem.user.role == 1));
        boolean displayKol = commentItem.user.role == 2;
        boolean displayPay = commentItem.user.monthVip > 0;
        boolean masterMark = !TextUtils.isEmpty(commentItem.user.kolId);
        boolean isMaster = commentItem.user.masterFlag != 0;
        // Flags are read by index against views, so bownMarks[i] decides the visibility of
        // views[i].
        boolean[] bownMarks = new boolean[]{displayAdmin, masterMark, displayKol, hasActivityLevel, hasFansLevel, displayPay, hasUserLevel};//顺序必须跟数组里的view保持一致
        // Caps how many flagged badges the loop below may show.
        int maximum = 4;
        ImageView iv_author_mark = (ImageView) ViewUtils.findView(container, R.id.iv_author_mark);
        ImageView iv_admin_mark = (ImageView) ViewUtils.findView(container, R.id.iv_admin_mark);
        KOLLayout layoutKol = (KOLLayout) ViewUtils.findView(container, R.id.layout_kol_mark);
        ImageView iv_year_vip = (ImageView) ViewUtils.findView(container, R.id.iv_year_vip_mark);
        ImageView iv_act_level = (ImageView) ViewUtils.findView(container, R.id.iv_act_level_mark);
        ImageView iv_fans_level = (ImageView) ViewUtils.findView(container, R.id.iv_fans_level_mark);
        ImageView iv_mothn_vip = (ImageView) ViewUtils.findView(container, R.id.iv_month_vip_mark);
        ImageView iv_user_level = (ImageView) ViewUtils.findView(container, R.id.iv_user_level_mark);
        ImageView iv_pk_mark = (ImageView) ViewUtils.findView(container, R.id.iv_pk_mark);

        View[] views = new View[]{
            iv_admin_mark,layoutKol,iv_year_vip,iv_act_level, iv_fans_level, iv_mothn_vip, iv_user_level
        };
        // Order differs from views: it decides which visible badge gets the leading 6dp margin,
        // e.g. with the admin and fans badges showing, the fans badge gets it because it comes
        // first here.
        View[] marginViews = new View[]{
            iv_act_level,iv_fans_level, iv_user_level, iv_mothn_vip, iv_year_vip,iv_admin_mark, layoutKol
        };
        if ("BOOK_COMMENT_REPLY".equals(cardType) || "CHAPTER_REPLY".equals(cardType)) {
            if (isMaster) {
                iv_author_mark.setVisibility(View.VISIBLE);
                iv_author_mark.setImageResource(R.drawable.bookclub_comment_user_tag_author);
                for(View view : views){
                    view.setVisibility(View.GONE);
                }
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) iv_author_mark.getLayoutParams();
                params.setMargins(DensityUtil.dip2px(6), params.topMargin, params.rightMargin, params.bottomMargin);
                iv_author_mark.setLayoutParams(params);
            } else {
                //只显示数组中前4个标识，其他都隐藏
                int bownMarkCount = 0;
                // Example: flags true,true,false,true,true,true,false show views 0, 1, 3 and 4 and
                // hide view 5 despite its flag, because four badges are already visible.
                for(int i = 0 ;i < bownMarks.length && i < views.length;i++){
                    if(bownMarks[i] && bownMarkCount < maximum){
                        views[i].setVisibility(View.VISIBLE);
                        // Badges that need data get it here; the others only toggle visibility.
                        if(views[i] == layoutKol){
                            layoutKol.setFromActivity(getEvnetListener().getFromActivity());
                            layoutKol.setData(commentItem.user.kolId, 0);
                        }else if(views[i] == iv_act_level){
                            iv_act_level.setImageResource(getActivityLevelIconId(commentItem.user.activityLevel));
                        }else if(views[i] == iv_fans_level){
                            iv_fans_level.setImageResource(getFanLevelIconId(commentItem.user.fansLevel));
                        }else if(views[i] == iv_user_level){
                            iv_user_level.setImageLevel(DensityUtil.getUserLevelIconLevel(commentItem.user.userLevel));
                        }
                        bownMarkCount++;
                    }else{
                        views[i].setVisibility(View.GONE);
                    }
                }
                // Only the first visible badge in marginViews order gets the margin; the labeled
                // break stops after it.
                if (bownMarkCount > 0) {
                    //设置间距
                    out:for (View view : marginViews) {
                        if(view.getVisibility() == View.VISIBLE) {
                            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                            params.setMargins(DensityUtil.dip2px(6), params.topMargin, params.rightMargin, params.bottomMargin);
                            view.setLayoutParams(params);
                            break out;
                        }
                    }
                }
                // A non-master never shows the author badge on these card types.
                iv_author_mark.setVisibility(View.GONE);
            }
            iv_pk_mark.setVisibility(View.GONE);
        } else if ("BOOK_PK_REPLY".equals(cardType)) {
            // PK replies hide the author and level badges and show a camp badge only for campType
            // 1 or 2; any other value hides it, though its margin is still set.
            iv_author_mark.setVisibility(View.GONE);
            for(View view : views){
                view.setVisibility(View.GONE);
            }
            iv_pk_mark.setVisibility(View.VISIBLE);
            switch (commentItem.campType) {
                case 1:
                    iv_pk_mark.setImageResource(R.drawable.pk_camp_red);
                    break;
                case 2:
                    iv_pk_mark.setImageResource(R.drawable.pk_camp_blue);
                    break;
                default:
                    iv_pk_mark.setVisibility(View.GONE);
            }
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) iv_pk_mark.getLayoutParams();
            params.setMargins(DensityUtil.dip2px(6), params.topMargin, params.rightMargin, params.bottomMargin);
            iv_pk_mark.setLayoutParams(params);
        } else if ("BOOK_LIST_REPLY".equals(cardType)) {
            // Only ctype 10 touches the badges; for other ctype values the inflated layout keeps
            // whatever visibility it already had.
            if (ctype == 10) {
                if (isMaster) {
                    iv_author_mark.setVisibility(View.VISIBLE);
                    iv_author_mark.setImageResource(R.drawable.bg_booklist_master);
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) iv_author_mark.getLayoutParams();
                    params.setMargins(DensityUtil.dip2px(6), params.topMargin, params.rightMargin, params.bottomMargin);
                    iv_author_mark.setLayoutParams(params);
                } else {
                    iv_author_mark.setVisibility(View.GONE);
                }
                for(View view : views){
                    view.setVisibility(View.GONE);
                }
                iv_pk_mark.setVisibility(View.GONE);
            }
        } else if ("BIG_GOD_REPLY".equals(cardType)) {
            // A master gets the author badge and the level badges keep their previous visibility;
            // a non-master has every badge hidden.
            if (isMaster) {
                iv_author_mark.setVisibility(View.VISIBLE);
                iv_author_mark.setImageResource(R.drawable.bookclub_comment_user_tag_author);
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) iv_author_mark.getLayoutParams();
                params.setMargins(DensityUtil.dip2px(6), params.topMargin, params.rightMargin, params.bottomMargin);
                iv_author_mark.setLayoutParams(params);
            } else {
                iv_author_mark.setVisibility(View.GONE);
                for(View view : views){
                    view.setVisibility(View.GONE);
                }
                iv_pk_mark.setVisibility(View.GONE);
            }
        } else if("TOPICS_REPLY".equals(cardType)){
            // Topic replies show no badges at all.
            iv_author_mark.setVisibility(View.GONE);
            for(View view : views){
                view.setVisibility(View.GONE);
            }
            iv_pk_mark.setVisibility(View.GONE);
        }
    }

    /**
     * Returns 0 when no user is logged in; otherwise picks one of four codes from two
     * case-insensitive comparisons of the logged-in uid: with mCommentUid and with the reply
     * author's uid. A null mCommentUid never matches, so the viewer then gets 2 or 1.
     */
    private int getReplyStatus(CommentItem commentItem) {
        LoginUser user = getLoginUser();
        String loginUid = null;
        if (user != null) {
            loginUid = user.getUserId();
        }
        int replyStatus = 0;
        if (loginUid == null) {//未登录-游客
            return 0;
        }
        if (loginUid.equalsIgnoreCase(mCommentUid)) {//书主视角下
            if (loginUid.equalsIgnoreCase(commentItem.user.uid)) {//本人 对本人的评论进行回复
                replyStatus = 3;
            } else {
                replyStatus = 7;//本人 对他人的评论进行回复
            }
        } else {
            if (loginUid.equalsIgnoreCase(commentItem.user.uid)) {//本人 对本人的评论进行回复
                replyStatus = 2;
            } else {
                replyStatus = 1;//本人 对他人的评论进行回复
            }
        }
        return replyStatus;
    }

    /**
     * A card with no item also counts as fake, so the tap handlers show the wait toast instead of
     * reading a null item. Any reply id containing client_fake counts, e.g. "client_fake_12".
     */
    public boolean isFakeCard(){
        CommentItem commentItem = getCommentItem();
        return  commentItem == null || (!TextUtils.isEmpty(commentItem.replyId) && commentItem.replyId.contains("client_fake"));
    }

    /**
     * Broadcasts function_type 1001 with sub-action refresh and the current count and status,
     * keyed by reply id and this card's hashCode so the receiver can tell which card sent it.
     */
    private void notifyRefreshOtherSameCard() {
        CommentItem item = getCommentItem();
        if(item != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("function_type", 1001);
            bundle.putString("key_sub_action", "refresh");
            bundle.putInt("key_agree", item.agreeCount);
            bundle.putInt("key_agree_status", item.agreeStatus);
            bundle.putInt("key_card_hashcode", hashCode());
            bundle.putString("key_replyid", item.replyId);
            if (getEvnetListener() != null) {
                getEvnetListener().doFunction(bundle);
            }
        }
    }

    /**
     * Same broadcast shape as the refresh one, with sub-action resave and no agree values.
     */
    private void notifyResaveData() {
        CommentItem item = getCommentItem();
        if(item != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("function_type", 1001);
            bundle.putString("key_sub_action", "resave");
            bundle.putInt("key_card_hashcode", hashCode());
            bundle.putString("key_replyid", item.replyId);
            if (getEvnetListener() != null) {
                getEvnetListener().doFunction(bundle);
            }
        }
    }

    /**
     * Null when the list is null or empty; the cast relies on parseData having put a CommentItem
     * at index 0.
     */
    public CommentItem getCommentItem(){
        return (getItemList() == null || getItemList().isEmpty()) ? null : (CommentItem) getItemList().get(0);
    }

    //==============ReplyCardCallback==========

    @Override
    public void refresh() {
        if (getRootView() != null) {
            CommentItem commentItem = getCommentItem();
            if (commentItem != null) {
                attachAgreeView(commentItem);
            }
        }
    }

    @Override
    public void refreshAgreeView(int agreeCount, int agreeStatus) {
        CommentItem commentItem = getCommentItem();
        if (commentItem != null) {
            commentItem.agreeCount = agreeCount;
            commentItem.agreeStatus = agreeStatus;
            refresh();
        }
    }

    @Override
    public void resaveData() {
        try {
            doReSave();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String replyId() {
        CommentItem commentItem = getCommentItem();
        return commentItem == null ? "" : commentItem.replyId;
    }

    public boolean isTopReply() {
        return isTopReply;
    }

    /**
     * Must be set before parseData to change the card id suffix.
     */
    public void setTopReply(boolean topReply) {
        isTopReply = topReply;
    }

    public boolean isInHotList() {
        return isInHotList;
    }

    /**
     * Must be set before parseData; it takes precedence over the top-reply flag.
     */
    public void setInHotList(boolean inHotList) {
        isInHotList = inHotList;
    }

    public boolean isBestReply() {
        CommentItem item = getCommentItem();
        return item != null && item.isBest();
    }

    /**
     * Only stores the status on the item; the views are not redrawn here.
     */
    public void setBestReply(int bestStatus) {
        CommentItem item = getCommentItem();
        if (item != null) {
            item.bestStatus = bestStatus;
        }
    }

    public boolean isPlaceholder() {
        return isPlaceholder;
    }

    @Override
    public float getUILevel() {
        return "BIG_GOD_REPLY".equals(cardType) || "TOPICS_REPLY".equals(cardType) ||
                "BOOK_LIST_REPLY".equals(cardType) || "BOOK_COMMENT_REPLY".equals(cardType)
                ? mUILevel < 0f ? mUILevel : ((CommentItem) getItemList().get(0)).getFloorIndex() : mUILevel;
    }

    @Override
    public int getFloorIndex() {
        CommentItem item = getCommentItem();
        return item == null ? 0 : item.getFloorIndex();
    }

}
