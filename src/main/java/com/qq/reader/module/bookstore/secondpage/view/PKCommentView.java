/*
 * Renders one comment row in a two-camp PK comment list and handles liking that comment. The
 * constructor inflates the layout into this view. bindComment fills the avatar, nickname, time,
 * text and camp icon, then hands off to bindAgreeView, which copies the item's like count and
 * status into this view's fields and wires the like click. agree updates the view and item at
 * once, then queues a network task whose failure paths post revertAgree to the main thread. Both
 * methods synchronize on one shared lock object.
 */
package com.qq.reader.module.bookstore.secondpage.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.imageloader.ImageOptions;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.login.LoginCallback;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.protocol.ChapterEndParaiseTask;
import com.qq.reader.common.utils.NumberFormatUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.item.UserNode;
import com.qq.reader.module.bookstore.qnative.item.CommentItem;
import com.qq.reader.module.bookstore.secondpage.card.PkBaseCard;
import com.qq.reader.module.bookstore.secondpage.item.pk.PkItem;
import com.qq.reader.module.sns.reply.util.ReplyTextHelper;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.popup.AgreePopupWindow;
import com.qq.reader.widget.UserCircleImageView;
import com.ixlefen.fangtang.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Like state uses agreeStatus 0 for already liked and -1 for not liked. Only these two values get
 * a matching icon when bound.
 */
public class PKCommentView extends RelativeLayout {
    private UserCircleImageView avatarImg;
    private ImageView avatarMask;
    private TextView userNick,publishTime,content;
    private ImageView pkCampIcon;
    private View agreeClickLayout;
    private      ImageView  agreeTag;
    private      TextView   agreeText;
    /**
     * Working copy of the bound item's like count, adjusted by agree and revertAgree.
     */
    public       int        agreeCount;
    /**
     * Starts at -1, so an unbound view behaves as not liked.
     */
    public       int        agreeStatus = -1;
    private      View.OnClickListener agreeClickListener;
    /**
     * Zero-length array used only as the monitor for agree and revertAgree, so their field updates
     * do not interleave.
     */
    private byte[]    lock = new byte[0];

    /**
     * Animations are loaded from the application context. The handler is bound to the main looper
     * so network callbacks can post view changes back to the UI thread.
     */
    public PKCommentView(Context context, AttributeSet attrs,
                         int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(getLayoutId(), this);
        scaleOutAnim = AnimationUtils.loadAnimation(ReaderApplication.getApplicationImp(), R.anim.agreescale_out);
        shakeAnim = AnimationUtils.loadAnimation(ReaderApplication.getApplicationImp(), R.anim.hasagree_shake);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public PKCommentView(Context context) {
        this(context, null);
    }

    public PKCommentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Called from the constructor, so an override runs before the subclass's own field
     * initializers.
     */
    protected int getLayoutId() {
        return R.layout.secondpage_pk_comment_item_layout;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        avatarImg = findViewById(R.id.avatar_img);
        avatarMask = findViewById(R.id.avatar_img_mask);
        userNick = findViewById(R.id.user_nick);
        pkCampIcon = findViewById(R.id.pk_comment_camp);
        publishTime = findViewById(R.id.publishtime);
        content = findViewById(R.id.content);
        agreeText = findViewById(R.id.reply_comment_agree);
        agreeTag = (ImageView)  findViewById(R.id.reply_comment_agree_tag);
        agreeClickLayout =findViewById(R.id.reply_comment_agree_clicklayout);

    }

    /**
     * Returns false without touching any view when item or card is null. Otherwise it records an
     * exposure of type 2 with time sent as a string, binds every part of the row, and returns
     * true.
     */
    public boolean bindComment(final PkBaseCard card,final PkItem item,final String title,final int position,long time) {
        if (item == null) return false;
        if (card==null) return false;
        card.StatPKExposure(item.commentId,2,position,""+time);
        // A tap on the row outside the avatar, nickname and like controls records a click and
        // opens the reply detail screen for this title.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                card.statItemClick("commentid",item.commentId,position);
                JumpUtil.goReplyDetail(card.getEvnetListener().getFromActivity(),"好书PK回复", title, 2147473647, -20, null);
            }
        });
        // When user is null, the avatar, the nickname and their click listeners are left unchanged
        // by this binding.
        if (item.user != null) {
            ImageLoader.getInstance(card.getEvnetListener().getFromActivity()).displayImage(item.user.avatarUrl, avatarImg, ImageOptions.getInstance().getAvatarOptions(item.user.authorId));

            // The click goes on the mask view, which sits over the avatar image.
            avatarMask.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAuthorPage(item.user,card);
                }
            });
            userNick.setText(item.user.nickname);
            userNick.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAuthorPage(item.user,card);
                }
            });
        }
        publishTime.setText(item.timeText);

        ReplyTextHelper.ReplyContentSpec replyContentSpec = null;
        // A reply prefix is built only when isReply is 1 and repliedNick is non-empty. If
        // originReply is null, a new UserNode decides the prefix. The linked id is authorId when
        // isAuthor is above 0, otherwise uid.
        if(item.isReply == 1 && ! TextUtils.isEmpty(item.repliedNick)){
            UserNode replyUser = item.originReply != null ? item.originReply.getUser() : new UserNode();
            boolean replyUserIsAuthor = replyUser.isAuthor > 0;
            replyContentSpec = new ReplyTextHelper.ReplyContentSpec(item.repliedNick,replyUserIsAuthor?replyUser.authorId:replyUser.uid,replyUserIsAuthor);
        }
        content.setText(ReplyTextHelper.buildReplyText(card.getEvnetListener().getFromActivity(),false, item.content, replyContentSpec, content.getTextSize()));
        content.setOnTouchListener(ReplyTextHelper.getFixClickSpanTouchListener());
        // campType 1 shows the red icon and 2 the blue one. Any other value, such as 0 or 3, hides
        // the icon.
        switch (item.campType) {
            case 1: {
                pkCampIcon.setImageResource(R.drawable.pk_camp_red);
                pkCampIcon.setVisibility(VISIBLE);
                break;
            }
            case 2: {
                pkCampIcon.setImageResource(R.drawable.pk_camp_blue);
                pkCampIcon.setVisibility(VISIBLE);
                break;
            }default:
                pkCampIcon.setVisibility(GONE);
                break;
        }
        bindAgreeView(card,item,position,time);

        return true;
    }
    /**
     * Records an exposure of type 3 for the like area, separate from the row's type 2 exposure.
     */
    private void bindAgreeView(final PkBaseCard card,final PkItem item,final int position,long time) {
        if (item!=null) {
            card.StatPKExposure(item.commentId, 3, position, "" + time);

            // The item's values are copied here and become the working state for agree and
            // revertAgree; agree and revertAgree also write their changes back to the item.
            agreeCount = item.agreeCount;
            agreeStatus = item.agreeStatus;

            // Every tap first records a click. A logged-out user is sent to login with a callback
            // that calls agree only on result code 1. If the event listener or activity is null,
            // nothing beyond the stat happens.
            agreeClickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    card.statItemClick("jump",item.commentId,position);
                    if (!LoginManager.isLoggedIn()) {

                        if (card.getEvnetListener() != null) {
                            ReaderBaseActivity activity = (ReaderBaseActivity) card.getEvnetListener().getFromActivity();

                            if (activity != null) {
                                activity.setLoginNextTask(new LoginCallback() {
                                    @Override
                                    public void onLoginResult(int caseCode) {

                                        switch (caseCode) {
                                            case 1:
                                                agree(item,card);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                });
                                activity.startLogin();
                            }
                        }
                    } else {
                        agree(item,card);
                    }
                }

            };


            // A count of 0 or less shows the fixed label. For example, 12 is shown as
            // formatCount(12).
            agreeText.setText(agreeCount <= 0 ? "赞" : "" + NumberFormatUtils.formatCount((long) agreeCount));
            agreeClickLayout.setOnClickListener(agreeClickListener);
            agreeTag.setOnClickListener(agreeClickListener);

            // Any status other than 0 or -1 leaves the icon and text colour as an earlier binding
            // set them.
            if (agreeStatus == 0) {
                agreeTag.setImageResource(R.drawable.bookclub_agree_press);
                agreeText.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.bookclub_textorange));

            } else if (agreeStatus == -1) {
                agreeTag.setImageResource(R.drawable.icon_new_agree_normal);
                agreeText.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.text_color_c103));
            }
        }
    }
    /**
     * Returns with no change for a null comment or an empty commentId. A comment already liked
     * only plays the shake and re-applies the colour, with no request. Otherwise the view and the
     * item change before the server answers.
     */
    public      void agree(final CommentItem comment,BaseCard card) {
        if (comment==null) return;
        synchronized (lock) {
            if (TextUtils.isEmpty(comment.commentId)) {
                return;
            }
            if (agreeStatus == 0) {
                if (agreeTag!=null) {
                    agreeTag.startAnimation(shakeAnim);
                    // Keeps agreeTag unclickable while the shake runs, so taps on the tag cannot
                    // restart it mid-animation. agreeClickLayout stays clickable.
                    shakeAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            agreeTag.setClickable(false);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            agreeTag.setClickable(true);
                        }
                    });
                }
                if (agreeText!=null) {
                    agreeText.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.bookclub_textorange));
                }
                return;
            }

            // The status is set before the request, so a second tap while it is pending takes the
            // shake branch and sends no duplicate.
            agreeStatus = 0;
            if (agreeText!=null) {
                // The count rises only when agreeText exists, for example from 4 to 5 and then
                // shown as formatCount(5).
                agreeCount++;
                agreeText.setText(agreeCount <= 0 ? "赞" : "" + NumberFormatUtils.formatCount((long) agreeCount));
            }
            if (agreeTag!=null) {
                AgreePopupWindow.showNormal(card.getEvnetListener().getFromActivity(), agreeTag, agreeClickLayout, R.drawable.bookclub_agree_press, true);
            }
            if (agreeText!=null) {
                agreeText.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.bookclub_textorange));
            }
            // Writing back to the item lets a later rebind of the same item show the liked state
            // and count.
            if (comment instanceof PkItem) {
                ((PkItem) comment).agreeStatus = agreeStatus;
                ((PkItem) comment).agreeCount = agreeCount;
            }
            // The request carries bookId, commentId and the fixed type 11.
            ChapterEndParaiseTask chapterEndParaiseTask = new ChapterEndParaiseTask(new ProtocolTaskListener() {
                @Override
                public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String s, long l) {
                    // An empty response is treated as failure. The revert is posted to the main
                    // thread because it changes views.
                    if (TextUtils.isEmpty(s)) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                revertAgree(comment);
                            }
                        });
                    } else {
                        try {
                            JSONObject json = new JSONObject(s);
                            int resultCode = json.optInt("code");
                            // 0 and 1 both count as success
                            if (resultCode != 0 && resultCode != 1) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        revertAgree(comment);
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onConnectionError(ReaderProtocolTask readerProtocolTask, final Exception e) {
                    Logger.d("TPush", "onConnectionError " + e);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            revertAgree(comment);
                        }
                    });
                }
            },comment.bookId,comment.commentId,11);

            // The task is only queued here, so agree returns before any response arrives.
            TaskScheduler.getInstance().addTask(chapterEndParaiseTask);


        }

    }
    /**
     * The toast is shown first, even when commentId is empty and the method returns without other
     * changes.
     */
    public void revertAgree(CommentItem comment){
        synchronized (lock) {
            ReaderToast.makeText(ReaderApplication.getApplicationImp(), "点赞失败", Toast.LENGTH_SHORT).show();
            if (TextUtils.isEmpty(comment.commentId)) {
                return;
            }
            // The count is decremented only from the liked state and never below 0. For example, 5
            // becomes 4, and 0 stays 0.
            if (agreeStatus == 0 && agreeText!=null && agreeCount>0) {
                agreeCount--;
                agreeText.setText(agreeCount <= 0 ? "赞" : "" + NumberFormatUtils.formatCount((long) agreeCount));
            }
            if (agreeTag!=null) {
                agreeTag.setImageResource(R.drawable.icon_new_agree_normal);
            }
            if (agreeText!=null) {
                agreeText.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.text_color_c103));
            }
            // Status is reset unconditionally, so a second revert finds -1 and does not decrement
            // again.
            agreeStatus = -1;
            if (comment instanceof PkItem) {
                PkItem pkItem = (PkItem) comment;
                // The item is corrected from its own fields rather than this view's copies. Each
                // undo happens at most once because its status becomes -1 too.
                if (pkItem.agreeStatus == 0 && pkItem.agreeCount > 0) {
                    pkItem.agreeCount--;
                }
                pkItem.agreeStatus = -1;
            }
        }
    }
    /**
     * Shared animation instances, created once per view in the constructor.
     */
    private Animation scaleOutAnim;
    private Animation shakeAnim;
    /**
     * Main-thread handler used by agree's network callbacks to run revertAgree.
     */
    private Handler mainHandler;

    /**
     * Does nothing when userNode or card is null. A user with isAuthor above 0 and a non-empty
     * authorId opens the author page through a URL. Every other user, including an author without
     * an id, opens the user center by uid.
     */
    private void openAuthorPage(UserNode userNode,BaseCard card) {
        if (userNode == null || card == null) {
            return;
        }
        // authors open their author main page, other users their user center
        if (userNode.isAuthor > 0 && !TextUtils.isEmpty(userNode.authorId)) {
            // Records the stat event with origin 6 before navigating.
            HashMap<String, String> origin = new HashMap<>();
            origin.put("origin", "6");
            RDM.stat("event_D139", origin, ReaderApplication.getApplicationImp());
            String url = String.format("uniteqqreader://nativepage/authors/mainpage?authorId=%s&realname=%s&iconUrl=%s", userNode.authorId, userNode.nickname, userNode.avatarUrl);
            // Exceptions from running the URL are caught and printed, so they do not escape the
            // click handler.
            try {
                URLCenter.excuteURL(card.getEvnetListener().getFromActivity(), url, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            JumpUtil.openUserCenter(card.getEvnetListener().getFromActivity(), userNode.uid, userNode.nickname,userNode.avatarUrl, null);
        }
    }
}
