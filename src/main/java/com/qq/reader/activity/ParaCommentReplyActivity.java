/*
 * Shows one paragraph comment, fetched by the id passed in the launching intent, as a list header,
 * with the replies to it as list rows and a reply input below. Every network task listener reports
 * back by posting an integer message code to the activity handler. handleMessageImp then switches
 * between the loading, failed, deleted and content states, shows toasts, and adds or removes
 * replies. commentDetail, the reply target fields (commentId, replyToName, replyToUid,
 * replyToIsAuthor, replyingToReply) and the edited flag are shared by the loader, the more-menu,
 * the reply sender and the back handling. initViews must run before loadComment, and the header,
 * menu and share setup need commentDetail, so they run only after message 11.
 */
package com.qq.reader.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.emotion.ReplyView;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptions;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.protocol.CommentDetailSetBanCommentTask;
import com.qq.reader.common.readertask.protocol.GetParaCommentDetailTask;
import com.qq.reader.common.readertask.protocol.NoteDeleteTask;
import com.qq.reader.common.readertask.protocol.NoteUpdateTask;
import com.qq.reader.common.readertask.protocol.ParaCommentPraiseTask;
import com.qq.reader.common.readertask.protocol.ParaCommentReplyTask;
import com.qq.reader.common.readertask.protocol.ParaCommentReportTask;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.NumberFormatUtils;
import com.qq.reader.module.readpage.business.paragraphcomment.model.Agreeable;
import com.qq.reader.module.readpage.business.paragraphcomment.model.CommentDetail;
import com.qq.reader.module.sns.reply.util.ReplyTextHelper;
import com.qq.reader.readengine.model.BookNote;
import com.qq.reader.view.AlertDialog;
import com.qq.reader.view.EmptyView;
import com.qq.reader.view.NoteEditDialog;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.share.ShareDialog;
import com.qq.reader.view.linearmenu.ListMenuDialog;
import com.qq.reader.view.pullupdownlist.XListView;
import com.qq.reader.widget.UserCircleImageView;
import com.ixlefen.fangtang.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import com.qq.reader.common.login.define.LoginPrefs;
import com.qq.reader.common.utils.TimeFormatUtils;

/**
 * Screen for a single paragraph comment: the header shows the comment and its quoted original
 * text, the rows show replies, and a menu offers reply, report, edit, delete and ban actions.
 */
public class ParaCommentReplyActivity extends ReaderBaseActivity {
    /**
     * Set true just before a reply request is queued and cleared in both callbacks; onSend ignores
     * new text while it is true, so one reply request is in flight at a time.
     */
    private boolean replying = false;
    /**
     * Null until the first successful load; refreshReplyList returns early while it is null, and
     * the share, more and header setup only run from message 11, after it is set.
     */
    private CommentDetail commentDetail;
    /**
     * Target of the next reply request: the loaded comment's id after a load, or a reply row's id
     * once menu item 100 is chosen on that row.
     */
    private String commentId;
    /**
     * Maps server result codes to toast texts; a code missing from the map gives a null message
     * object for message 12.
     */
    private SparseArray<String> errorCodes = new SparseArray<>();
    /**
     * Zero-length array used only as the monitor for sendReply, agreePraise and agreeFailed.
     */
    private final byte[] lock = new byte[0];
    private Animation agreeAnim;
    private Animation agreeShakeAnim;
    /**
     * Set after a reply is posted, a praise is accepted or an edit is saved; onBackPressed then
     * returns RESULT_OK with the edit action so the caller can refresh.
     */
    private boolean edited = false;

    /**
     * Read from the loaded comment's isCurrUserManager; decides whether the more-menu offers
     * delete and ban to a non-owner, and is copied onto each new local reply.
     */
    private boolean isManager;
    /**
     * True when currUserLock is 1; copied onto new replies as banned, and while true agreePraise
     * updates the view locally but sends no praise request.
     */
    private boolean isLocked;
    /**
     * Window y of the bottom edge of the last tapped reply row; showReplyInput scrolls the list so
     * that edge lines up with the input box.
     */
    private int replyScrollY;
    /**
     * False when answering the main comment, true when answering a reply row; only a true value
     * attaches the reply-to prefix to a newly posted reply.
     */
    private boolean replyingToReply;
    private String replyToName;
    private String replyToUid;
    private boolean replyToIsAuthor;

    // layouts
    private RelativeLayout rootLayout;
    private RelativeLayout contentLayout;
    private View loadingLayout;
    private EmptyView failedLayout;

    // header
    private LinearLayout headerLayout;
    private UserCircleImageView authorAvatar; // 作者头像
    private TextView authorName; // 作者名字
    private ImageView authorMarkIcon; // 作者标识
    private ImageView activeLevelIcon; // 活跃等级
    private ImageView fansLevelIcon; // 铁粉等级
    private ImageView adminMarkIcon; // 管理员标识
    private LinearLayout privateLayout; // 仅自己可见
    private LinearLayout agreeLayout; // 点赞布局
    private TextView agreeCountText; // 点赞数字
    private ImageView agreeIcon; // 点赞图标
    private TextView publishTimeText; // 发表时间
    private TextView contentText; // 段评、回复内容
    private TextView originalContentText; // 原文
    private TextView chapterNameText; // 章节名
    private TextView allReplyText; // "所有回复" 一行字

    // reply view
    private LinearLayout maskLayout;
    private ImageView shareIcon;
    private ImageView moreIcon;
    private XListView listView;
    private ReplyView replyView;
    private ReplyAdapter replyAdapter;
    private ListMenuDialog moreMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        errorCodes.clear();
        errorCodes.put(-111, "未登录");
        errorCodes.put(-1, "出错啦，请稍后重试");
        errorCodes.put(-20, "每天最多发表500条想法");
        errorCodes.put(-21, "单书每天最多发表50条想法");
        errorCodes.put(-22, "单章每天最多发表5条想法");
        errorCodes.put(-23, "每天最多在20本书发表想法");
        errorCodes.put(-24, "书籍不允许发布公开段评");
        errorCodes.put(-25, "LV2及以上可发表公开想法");
        errorCodes.put(-106, "参数错误");

        // Inflated without a parent and kept as rootLayout because ReplyView needs it as its
        // parent layout.
        rootLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.activity_para_comment_reply, null);
        setContentView(rootLayout);
        // Views are bound first so that the load messages sent next can switch layouts, and the
        // animations are loaded before any agree click can use them.
        initViews();
        loadAnimations();
        loadComment();
    }

    private void loadAnimations() {
        agreeAnim = AnimationUtils.loadAnimation(ReaderApplication.getApplicationImp(), R.anim.agreescale_out);
        agreeShakeAnim = AnimationUtils.loadAnimation(ReaderApplication.getApplicationImp(), R.anim.hasagree_shake);
    }

    private void loadComment() {
        // Message 106 shows the loading layout before the request starts.
        getHandler().sendEmptyMessage(106);

        // This local variable shadows the field; the field is only set from the server's id once a
        // load succeeds.
        final String commentId = getIntent().getStringExtra("comment_id");
        final int isFrom = getIntent().getIntExtra("is_from", 0);

        HashMap<String, String> dataMap = new HashMap<>();
        dataMap.put("origin", isFrom + "");
        RDM.stat("event_Z49", dataMap, ReaderApplication.getApplicationImp());

        // A missing or empty id goes straight to the failed layout (message 108), and no request
        // is made.
        if(commentId == null || TextUtils.isEmpty(commentId)) {
            Log.e(ParaCommentReplyActivity.class.getSimpleName(), "fillData: commentId is null or empty");
            getHandler().sendEmptyMessage(108);
            return;
        }

        // The boolean argument is true when is_from is 0, 3 or 4; a missing extra defaults to 0
        // and so gives true.
        GetParaCommentDetailTask task = new GetParaCommentDetailTask(
                commentId,
                isFrom == 3 || isFrom == 4 || isFrom == 0,
                new ProtocolTaskListener() {

                    @Override
                    public void onConnectionRecieveData(ReaderProtocolTask task, String resultJson, long requestTime) {
                        try {
                            JSONObject json = new JSONObject(resultJson);
                            // A response without code defaults to 1, which falls into the failed
                            // branch below.
                            int code = json.optInt("code", 1);
                            if (code == 0) {
                                // Each fresh load resets the reply target to the main comment.
                                replyingToReply = false;

                                JSONObject item = json.optJSONObject("idea");
                                if(item == null) {
                                    getHandler().sendEmptyMessage(108);
                                    return;
                                }
                                // The parsed reply list is replaced with a new empty list, so the
                                // adapter starts empty and holds only replies posted through
                                // addReply on this screen.
                                commentDetail = new Gson().fromJson(item.toString(), CommentDetail.class);
                                commentDetail.setReplyDetailList(new ArrayList<CommentDetail.ReplyDetail>());
                                isManager = item.optBoolean("isCurrUserManager");
                                isLocked = item.optInt("currUserLock") == 1;
                                ParaCommentReplyActivity.this.commentId = commentDetail.getId();
                                replyToName = commentDetail.getPublisherNick();
                                // An author id above 0 marks the publisher as the book author. For
                                // example, authorId 0 and publisherId 42 give replyToUid "42" with
                                // replyToIsAuthor false.
                                replyToIsAuthor = commentDetail.getAuthorId() > 0;
                                replyToUid = String.valueOf(replyToIsAuthor ? commentDetail.getAuthorId() : commentDetail.getPublisherId());
                                // Message 109 (showContent) is queued before 11 (refreshAll), so
                                // the content layout is visible when the header is bound.
                                getHandler().sendEmptyMessage(109);
                                getHandler().sendEmptyMessage(11);
                            }
                            else if(code == -1){
                                // Code -1 shows the "deleted or missing" state; any other non-zero
                                // code shows the retryable failed layout.
                                getHandler().sendEmptyMessage(107);
                            }
                            else {
                                getHandler().sendEmptyMessage(108);
                            }
                        } catch (JSONException e) {
                            getHandler().sendEmptyMessage(108);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onConnectionError(ReaderProtocolTask task, Exception e) {
                        // A connection error only toasts (message 105), so the loading layout
                        // stays on screen until the user leaves or a reload happens.
                        getHandler().sendEmptyMessage(105);
                    }
                });
        TaskScheduler.getInstance().execute(task);
    }

    /**
     * setupShareButton may show the reply input for non-owners; the ownership check below then
     * hides it again for the publisher.
     */
    private void refreshAll() {
        setupShareButton();
        setupMoreButton();
        refreshReplyList();

        String userId = String.valueOf(commentDetail.getPublisherId());
        // Compares the publisher id, as a string, with the logged-in user's id; on the user's own
        // comment the reply input stays hidden.
        boolean isMine = userId.equals(LoginManager.getLoginUser().getUserId());
        if(isMine)
            hideReplyInput();
    }

    /**
     * Rebinds the header first so the "all replies" label follows the list size, then copies the
     * model's list into the adapter's own list.
     */
    private void refreshReplyList() {
        if(commentDetail == null) {
            return;
        }

        bindHeader();

        if(commentDetail.getReplyDetailList() != null) {
            replyAdapter.setData(commentDetail.getReplyDetailList());
            replyAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Fills the header from commentDetail: avatar, name, identity badges, private or agree area,
     * time, content, quoted original, chapter name and the agree click.
     */
    private void bindHeader() {
        boolean isAdmin = commentDetail.isManager();
        boolean isAuthor = commentDetail.isThisBookAuthor();
        boolean hasActiveLevel = commentDetail.getActiveLevel() > 0;
        // A fans level of 0 still shows the fans badge, while the active badge needs a level above
        // 0; for example active 0 and fans 0 show only the fans badge.
        boolean hasFansLevel = commentDetail.getFansLevel() >= 0;
        // shows[i] decides whether marks[i] is visible; the order admin, active, fans also decides
        // which visible badge gets the wider first margin.
        boolean shows[] = {
                isAdmin, hasActiveLevel, hasFansLevel
        };
        final View marks[] = {
                adminMarkIcon, activeLevelIcon, fansLevelIcon
        };

        loadAvatar(authorAvatar, commentDetail.getAvatarUrl(), replyUserClickListener);

        authorName.setText(commentDetail.getPublisherNick());
        authorName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (commentDetail.getAuthorId() > 0) {
                    replyUserClickListener.onUserClick(String.valueOf(commentDetail.getAuthorId()), true);
                } else {
                    replyUserClickListener.onUserClick(String.valueOf(commentDetail.getPublisherId()), false);
                }
            }
        });

        // 有作者标识时，只设置作者标识
        if (isAuthor) {
            // An author sees only the author tag; the other badges are hidden and the tag gets a
            // 6dp left margin.
            authorMarkIcon.setVisibility(View.VISIBLE);
            authorMarkIcon.setImageResource(R.drawable.bookclub_comment_user_tag_author);

            for(View mark : marks) {
                mark.setVisibility(View.GONE);
            }

            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) authorMarkIcon.getLayoutParams();
            layoutParams.setMargins(DensityUtil.dip2px(6.0F), layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
            authorMarkIcon.setLayoutParams(layoutParams);
        }
        // 没有作者标识时，设置其他身份标识
        else {
            final int MAX_RIGHTS_COUNT = 4;
            int showCount = 0;
            // The first visible badge gets 6dp and each later one 4dp. For example, not admin,
            // active 3 and fans 2 give the active badge 6dp and the fans badge 4dp, and the admin
            // badge is hidden.
            for(int i = 0; i < shows.length && i < marks.length; i++) {
                if(shows[i] && showCount < MAX_RIGHTS_COUNT) {
                    marks[i].setVisibility(View.VISIBLE);
                    if(marks[i] == activeLevelIcon) {
                        this.activeLevelIcon.setImageResource(DensityUtil.activeLevelIcon(commentDetail.getActiveLevel()));
                    }
                    else if(marks[i] == fansLevelIcon) {
                        this.fansLevelIcon.setImageResource(DensityUtil.fansLevelIcon(commentDetail.getFansLevel()));
                    }

                    if(showCount == 0) {
                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) marks[i].getLayoutParams();
                        layoutParams.setMargins(DensityUtil.dip2px(6.0F), layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
                        marks[i].setLayoutParams(layoutParams);
                    }
                    else {
                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) marks[i].getLayoutParams();
                        layoutParams.setMargins(DensityUtil.dip2px(4.0F), layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
                        marks[i].setLayoutParams(layoutParams);
                    }

                    showCount++;
                }
                else {
                    marks[i].setVisibility(View.GONE);
                }
            }

            authorMarkIcon.setVisibility(View.GONE);
        }


        /* 仅自己可见的点赞布局 */
        if (commentDetail.isPrivate()) {
            // A private comment swaps the agree area for the private marker, so it cannot be
            // praised from the header.
            privateLayout.setVisibility(View.VISIBLE);
            agreeLayout.setVisibility(View.GONE);
        } else {
            privateLayout.setVisibility(View.GONE);
            agreeLayout.setVisibility(View.VISIBLE);
            // 设置点赞数量
            agreeCountText.setText(commentDetail.getAgreeCount() > 0 ? NumberFormatUtils.formatCount(commentDetail.getAgreeCount()) : "");
            // 设置点赞状态
            agreeIcon.setImageResource(commentDetail.isAgreed() ?
                    R.drawable.bookclub_agree_press : R.drawable.bookclub_agree_nor);
        }

        // 设置创建时间
        publishTimeText.setText(TimeFormatUtils.formatTime(commentDetail.getPublishTime()));

        // 设置内容
        contentText.setOnTouchListener(ReplyTextHelper.linkTouchListener());
        // Empty content hides the content view, leaving only the quoted original text.
        if (commentDetail.getCommentContent() != null && !TextUtils.isEmpty(commentDetail.getCommentContent())) {
            contentText.setVisibility(View.VISIBLE);

            ReplyTextHelper.ReplyContentSpec replySpec;
            // A reply prefix is built only when replyNick is set; its id is the reply author id
            // when isReplyAuthor is true, otherwise the plain reply id.
            if (!TextUtils.isEmpty(commentDetail.getReplyNick())) {
                replySpec = new ReplyTextHelper.ReplyContentSpec(
                        commentDetail.getReplyNick(),
                        commentDetail.isReplyAuthor() ? commentDetail.getReplyAuthorId() : commentDetail.getReplyId(),
                        commentDetail.isReplyAuthor());
            } else {
                replySpec = null;
            }
            CharSequence spannedContent = ReplyTextHelper.buildContentText(
                    this,
                    false,
                    commentDetail.getCommentContent(),
                    replySpec,
                    contentText.getTextSize());
            contentText.setText(spannedContent);
            contentText.setOnTouchListener(ReplyTextHelper.linkTouchListener());
        } else {
            contentText.setVisibility(View.GONE);
        }

        originalContentText.setOnTouchListener(ReplyTextHelper.linkTouchListener());

        // 被删除的原文，只显示为原文
        if(commentDetail.isDelOriginal()) {
            originalContentText.setText(commentDetail.getOriginalContent());
        }
        else {
            // 原文
            ReplyTextHelper.ReplyContentSpec replySpec;
            if (!TextUtils.isEmpty(commentDetail.getReplyNick())) {
                replySpec = new ReplyTextHelper.ReplyContentSpec(
                        commentDetail.getReplyNick(),
                        commentDetail.isReplyAuthor() ? commentDetail.getReplyAuthorId() : commentDetail.getReplyId(),
                        commentDetail.isReplyAuthor());
            } else {
                replySpec = null;
            }

            // A second-level prefix is built from the replyReply fields, so the original text can
            // show up to two linked names.
            ReplyTextHelper.ReplyContentSpec replyReplySpec;
            if (!TextUtils.isEmpty(commentDetail.getReplyReplyNick())) {
                replyReplySpec = new ReplyTextHelper.ReplyContentSpec(
                        commentDetail.getReplyReplyNick(),
                        commentDetail.isReplyReplyAuthor() ? commentDetail.getReplyReplyAuthorId() : commentDetail.getReplyReplyId(),
                        commentDetail.isReplyReplyAuthor());
            } else {
                replyReplySpec = null;
            }

            CharSequence spannedOriginal = ReplyTextHelper.buildOriginalText(
                    this,
                    commentDetail.getOriginalContent(),
                    replySpec,
                    replyReplySpec,
                    originalContentText.getTextSize());
            originalContentText.setText(spannedOriginal);
            originalContentText.setOnTouchListener(ReplyTextHelper.linkTouchListener());
        }

        // 设置章节名
        chapterNameText.setText(commentDetail.getBookChapterName());

        // 一行字
        allReplyText.setVisibility(commentDetail.getReplyDetailList() == null || commentDetail.getReplyDetailList().size() == 0 ? View.GONE : View.VISIBLE);

        // 点赞布局点击
        agreeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getHandler().sendEmptyMessage(100);
            }
        });
    }

    /**
     * Decides the share icon and the reply input by ownership: the publisher gets share only when
     * the comment has no replyNick, and the input hidden in both cases; everyone else gets no
     * share and an unfocused input.
     */
    private void setupShareButton() {
        String myUid = null;
        // The assignment inside the condition stores the user id; a logged-out user or a null id
        // takes the else branch.
        if(LoginManager.isLoggedIn() && (myUid = LoginManager.getLoginUser().getUserId()) != null && myUid.equals(String.valueOf(commentDetail.getPublisherId()))) {
            if (commentDetail.getReplyNick() != null && !TextUtils.isEmpty(commentDetail.getReplyNick())) {
                shareIcon.setVisibility(View.GONE);
                shareIcon.setOnClickListener(null);
            } else {
                shareIcon.setVisibility(View.VISIBLE);
                shareIcon.setImageResource(R.drawable.titlebar_icon_share);
                shareIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RDM.stat("event_Z46", null, ReaderApplication.getApplicationImp());

                        BookNote bookNote = new BookNote(-1L, -1L, commentDetail.getBookName(),
                                null, null, commentDetail.getOriginalContent(), commentDetail.getCommentContent(),
                                commentDetail.getPublishTime(), -1, -1L, -1, -1L, commentDetail.getBookId(), 0);
                        bookNote.setChapterName(commentDetail.getChapterName());
                        // Share type 2 is used when the note has a non-empty chapter name, and 1
                        // otherwise.
                        int shareType = bookNote.getChapterName().length() > 0 ? 2 : 1;
                        new ShareDialog(ParaCommentReplyActivity.this, bookNote, shareType).show();
                    }
                });
            }

            hideReplyInput();
        }
        else {
            shareIcon.setVisibility(View.GONE);
            shareIcon.setOnClickListener(null);
            showReplyInput(false);
        }
    }

    /**
     * Shows the more icon; a click records a stat, starts login when logged out and then opens the
     * menu for the main comment (position -1).
     */
    private void setupMoreButton() {
        moreIcon = (ImageView) findViewById(R.id.profile_header_right_image);
        moreIcon.setVisibility(View.VISIBLE);
        moreIcon.setImageResource(R.drawable.titlebar_icon_more_selector);
        moreIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RDM.stat("event_Z47", null, ReaderApplication.getApplicationImp());

                if (!LoginManager.isLoggedIn()) {
                    startLogin();
                }

                showMoreMenu(-1);
            }
        });
    }

    /**
     * Binds the title, the state layouts, the reply input callbacks, the back button, the list
     * header and the adapter; the header must be added before setAdapter is called.
     */
    private void initViews() {
        // Title
        ((TextView) rootLayout.findViewById(R.id.profile_header_title)).setText("想法");

        // layouts
        contentLayout = (RelativeLayout)findViewById(R.id.rl_content);
        loadingLayout = findViewById(R.id.loading_layout);
        failedLayout = (EmptyView)findViewById(R.id.loading_failed_layout);
        // Tapping the failed layout retries the whole load; showDeleted removes this listener.
        failedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadComment();
            }
        });

        // reply view
        shareIcon = (ImageView)findViewById(R.id.profile_header_right_collect);
        moreIcon = (ImageView)findViewById(R.id.profile_header_right_image);
        listView = (XListView) findViewById(R.id.lv_para_comment_and_reply);
        maskLayout = (LinearLayout)findViewById(R.id.ll_mask);
        maskLayout.setVisibility(View.INVISIBLE);
        replyView = (ReplyView)findViewById(R.id.rv_reply);
        // ReplyView gets the root layout and the mask, which starts INVISIBLE.
        replyView.setParentLayout(rootLayout);
        replyView.setMask(maskLayout);
        replyView.setOnEditTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RDM.stat("event_Z45", null, ReaderApplication.getApplicationImp());
            }
        });
        replyView.setReplyActionListener(new ReplyView.ReplyActionListener() {
            @Override
            public boolean canSend() {
                // Logged-out users are sent to login, and the input is shown again unfocused;
                // returning false stops the send.
                if(LoginManager.isLoggedIn()) {
                    return true;
                }
                else {
                    startLogin();
                    showReplyInput(false);
                    return false;
                }
            }

            @Override
            public void onTextChanged(CharSequence text) {

            }

            @Override
            public void onSend(CharSequence text) {
                // While a reply is in flight the text is dropped; otherwise it goes through
                // message 102, where empty content is rejected before sendReply.
                if(!replying) {
                    String content = text.toString();
                    Message msg = getHandler().obtainMessage();
                    msg.what = 102;
                    msg.obj = content;
                    getHandler().sendMessage(msg);
                }
            }

            @Override
            public void onCancel() {

            }
        });

        // back button
        ((ImageView)findViewById(R.id.profile_header_left_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // header
        initHeader();

        // adapter
        replyAdapter = new ReplyAdapter();
        listView.setAdapter(replyAdapter);

    }

    private void initHeader() {
        // Inflated against listView without attaching, so the header gets list layout params;
        // addHeaderView below makes it the first list item.
        headerLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.header_para_comment, listView, false);

        authorAvatar = (UserCircleImageView) headerLayout.findViewById(R.id.iv_para_comment_author_avatar); // 作者头像
        authorName = (TextView) headerLayout.findViewById(R.id.tv_para_comment_author_name); // 作者名字

        LinearLayout userMarks = (LinearLayout) headerLayout.findViewById(R.id.ll_user_mark);
        authorMarkIcon = (ImageView) userMarks.findViewById(R.id.iv_author_mark); // 作者标识
        activeLevelIcon = (ImageView) userMarks.findViewById(R.id.iv_act_level_mark); // 活跃等级
        fansLevelIcon = (ImageView) userMarks.findViewById(R.id.iv_fans_level_mark); // 铁粉等级
        adminMarkIcon = (ImageView) userMarks.findViewById(R.id.iv_admin_mark); // 管理员标识

        privateLayout = (LinearLayout) headerLayout.findViewById(R.id.ll_private); // 仅自己可见
        agreeLayout = (LinearLayout) headerLayout.findViewById(R.id.ll_agree); // 点赞布局
        agreeCountText = (TextView) headerLayout.findViewById(R.id.tv_agree_count); // 点赞数字
        agreeIcon = (ImageView) headerLayout.findViewById(R.id.iv_agree_icon); // 点赞图标
        publishTimeText = (TextView) headerLayout.findViewById(R.id.tv_para_comment_create_time); // 发表时间
        contentText = (TextView) headerLayout.findViewById(R.id.tv_para_comment_content); // 段评、回复内容
        originalContentText = (TextView) headerLayout.findViewById(R.id.tv_para_comment_original_content); // 原文
        chapterNameText = (TextView) headerLayout.findViewById(R.id.tv_para_comment_chapter_name); // 章节名
        allReplyText = (TextView) headerLayout.findViewById(R.id.tv_para_comment_all_reply); // "所有回复" 一行字

        // Because the header is a ListView header, the positions the adapter sees in getView
        // exclude it, so the row menus index replies correctly.
        listView.addHeaderView(headerLayout, null, true);
    }

    /**
     * Shows the input and sets its hint; with focus it also opens the keyboard after 300ms and
     * scrolls the list after 500ms, once the layout has resized.
     */
    private void showReplyInput(boolean focus) {
        if (replyView == null)
            return;

        replyView.setVisibility(View.VISIBLE);
        replyView.prepareInput();
        setupReplyInput();

        if(focus) {
            replyView.getInputFocus();
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(getCurrentFocus(), 0);
                }
            }, 300);
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    int[] location = new int[2];
                    replyView.getLocationInWindow(location);
                    int replyViewScreenY = location[1];
                    // For example, a tapped row bottom at 1400px and the input top at 900px give
                    // dy 500, which scrolls the list by 500px so the row ends just above the
                    // input.
                    int dy = replyScrollY - replyViewScreenY;
                    listView.smoothScrollBy(dy, 300);
                }
            }, 500);
        }
    }

    /**
     * Resets the input for the current target: it clears the text and sets the hint to the reply
     * prefix plus replyToName. It also runs after each successful reply, which empties the box.
     */
    private void setupReplyInput() {
        // On API 21 and above the parent layout is set again before each input setup.
        if(Build.VERSION.SDK_INT >= 21) {
            replyView.setParentLayout(rootLayout);
        }

        if (replyToName != null) {
            replyView.setText("");
            replyView.setHint("回复" + replyToName + "：");
        }
    }

    /**
     * Posts the reply to the current commentId. On success it builds a local reply and sends
     * message 103; a non-zero code sends its mapped text as a toast (message 12). A malformed
     * response only prints the stack trace.
     */
    private void sendReply(final String content) {
        synchronized (lock) {
            Log.i(ParaCommentReplyActivity.class.getSimpleName(), "sendReplyOnMainThread: replyTo: id = " + commentId + ", name = " + replyToName + ", content = " + content);

            replying = true;
            ParaCommentReplyTask task = new ParaCommentReplyTask(commentId, content, new ProtocolTaskListener() {
                @Override
                public void onConnectionRecieveData(ReaderProtocolTask task, String resultJson, long requestTime) {
                    replying = false;
                    try {
                        JSONObject json = new JSONObject(resultJson);
                        int code = json.optInt("code");
                        if (code == 0) {
                            edited = true;
                            // The reply is parsed from the whole response object; the fields set
                            // below fill in what the rows display without a reload.
                            CommentDetail.ReplyDetail replyDetail = new Gson().fromJson(json.toString(), CommentDetail.ReplyDetail.class);
                            replyDetail.setPublisherId(Long.valueOf(LoginManager.getLoginUser().getUserId()));
                            replyDetail.setPublisherNick(LoginManager.getLoginUser().getNickName());
                            replyDetail.setManager(isManager);
                            replyDetail.setBanned(isLocked);
                            replyDetail.setPublishTime(System.currentTimeMillis());
                            // Agree state 2 is the same value agreeFailed uses, so a new reply
                            // shows the not-agreed icon with a count of 0.
                            replyDetail.setAgreed(2);
                            replyDetail.setAgreeCount(0L);
                            // The reply-to name, uid and author flag are set only when answering a
                            // reply row, so a reply to the main comment shows no prefix.
                            replyDetail.setReplyToName(replyingToReply ? replyToName : null);
                            replyDetail.setReplyToUid(replyingToReply ? replyToUid : null);
                            replyDetail.setReplyToIsAuthor(replyingToReply && replyToIsAuthor);
                            replyDetail.setReplyContent(content);
                            Message msg = getHandler().obtainMessage();
                            msg.what = 103;
                            msg.obj = replyDetail;
                            getHandler().sendMessage(msg);
                        } else {
                            Message msg = getHandler().obtainMessage();
                            msg.what = 12;
                            msg.obj = errorCodes.get(code);
                            getHandler().sendMessage(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onConnectionError(ReaderProtocolTask task, Exception e) {
                    replying = false;
                    getHandler().sendEmptyMessage(105);
                    e.printStackTrace();
                }
            });
            TaskScheduler.getInstance().execute(task);
        }
    }

    /**
     * The model list is changed first, then refreshReplyList copies it into the adapter, because
     * the adapter keeps its own list.
     */
    private void addReply(CommentDetail.ReplyDetail replyDetail) {
        commentDetail.getReplyDetailList().add(replyDetail);
        refreshReplyList();
    }

    private void removeReply(CommentDetail.ReplyDetail replyDetail) {
        // remove uses equality; deleteComment passes the very object taken from this list, so the
        // matching entry is removed.
        commentDetail.getReplyDetailList().remove(replyDetail);
        refreshReplyList();
    }

    /**
     * Does nothing when the input is already hidden, so it can be called more than once.
     */
    private void hideReplyInput() {
        if (replyView == null || replyView.getVisibility() != View.VISIBLE)
            return;

        replyView.hideInput();
        replyView.setVisibility(View.GONE);
    }

    /**
     * The click handler opens the main comment's publisher, not the image's own user; row avatars
     * pass a null listener and use their mask view instead.
     */
    private void loadAvatar(ImageView imageView, String url, final ReplyTextHelper.ReplyUserClickListener listener) {
        ImageLoader.getInstance(this).displayImage(url, imageView, ImageOptions.getInstance().getDefaultOptions());
        if(listener != null) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (commentDetail.getAuthorId() > 0) {
                        listener.onUserClick(String.valueOf(commentDetail.getAuthorId()), true);
                    } else {
                        listener.onUserClick(String.valueOf(commentDetail.getPublisherId()), false);
                    }
                }
            });
        }
    }

    /**
     * Single dispatcher for every code posted by the listeners and clicks; each case ends with a
     * call to the superclass handler.
     */
    @Override
    protected boolean handleMessageImp(Message msg) {
        switch(msg.what) {
            case 11: {
                refreshAll();
                break;
            }
            case 12: {
                ReaderToast.makeText(ParaCommentReplyActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
                break;
            }
            // Message 100: an already-agreed comment only shakes the icon, a new agree is applied
            // to the header views, and logged-out users are sent to login.
            case 100: {
                if (LoginManager.isLoggedIn()) {
                    if (commentDetail.isAgreed()) {
                        playAgreeAnim(agreeIcon);
                    } else {
                        agreePraise(commentDetail.getId(), commentDetail, agreeCountText, agreeIcon);
                    }
                } else {
                    startLogin();
                }
                break;
            }
            case 104: { // show output error
                ReaderToast.makeText(ParaCommentReplyActivity.this, "出错啦，请稍后重试", Toast.LENGTH_SHORT).show();
                break;
            }
            case 105: {
                ReaderToast.makeText(ParaCommentReplyActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                break;
            }
            // Message 102 rejects null or empty text with a toast before any request is made.
            case 102: {
                String content = (String)msg.obj;
                if(content == null || TextUtils.isEmpty(content)) {
                    ReaderToast.makeText(ParaCommentReplyActivity.this, "回复内容不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }
                sendReply(content);
                break;
            }
            // Message 103 adds the new reply and resets the input for the same target.
            case 103: {
                CommentDetail.ReplyDetail replyDetail = (CommentDetail.ReplyDetail)msg.obj;
                if(replyDetail != null) {
                    addReply(replyDetail);
                    setupReplyInput();
                }
                break;
            }
            // Message 200 is sent after the main comment is deleted, once the delete result has
            // been set.
            case 200: {
                finish();
                break;
            }
            case 201: {
                CommentDetail.ReplyDetail replyDetail = (CommentDetail.ReplyDetail)msg.obj;
                if(replyDetail != null) {
                    removeReply(replyDetail);
                }
                break;
            }
            case 202: {
                edited = true;
                ReaderToast.makeText(ParaCommentReplyActivity.this, "编辑成功", Toast.LENGTH_SHORT).show();
                refreshReplyList();
                break;
            }
            case 106:
                showLoading();
                break;
            case 107:
                showDeleted();
                break;
            case 108:
                showFailed();
                break;
            case 109:
                showContent();
                break;
            // Posted by finish after hiding the keyboard; calling super.finish here skips the
            // overridden finish so the activity actually closes.
            case 500009: {
                super.finish();
                break;
            }
        }
        return super.handleMessageImp(msg);
    }

    /**
     * Builds the action menu for the main comment (position -1) or for a reply row (its adapter
     * index), then runs the chosen action with that position.
     */
    private void showMoreMenu(final int position) {
        if(moreMenu == null) {
            moreMenu = new ListMenuDialog(this);
        }
        moreMenu.clearItems();

        // The login id read from preferences is compared with the publisher id to find the owner
        // of the main comment.
        String loginUid = LoginPrefs.getUserId(this);

        if(position == -1) {
            // A private comment offers edit and delete; the owner of a public comment gets delete
            // whether or not it has a replyNick; others get delete plus ban or unban if they are
            // managers, and report otherwise.
            if(commentDetail.isPrivate()) {
                moreMenu.addItem(102, "编辑", null);
                moreMenu.addItem(103, "删除", null);
            }
            else if(loginUid.equals(String.valueOf(commentDetail.getPublisherId())) && (commentDetail.getReplyNick() == null || TextUtils.isEmpty(commentDetail.getReplyNick()))) {
                moreMenu.addItem(103, "删除", null);
            }
            else if(loginUid.equals(String.valueOf(commentDetail.getPublisherId())) && commentDetail.getReplyNick() != null && !TextUtils.isEmpty(commentDetail.getReplyNick())) {
                moreMenu.addItem(103, "删除", null);
            }
            else {
                if (isManager) {
                    moreMenu.addItem(103, "删除", null);

                    if (commentDetail.isBanned()) {
                        moreMenu.addItem(105, "解禁", null);
                    } else {
                        moreMenu.addItem(104, "禁言7天", null);
                    }
                } else {
                    moreMenu.addItem(101, "举报", null);
                }
            }
        }
        else {
            // Reply rows always offer reply and delete, whoever wrote them.
            moreMenu.addItem(100, "回复", null);
            moreMenu.addItem(103, "删除", null);
        }
        moreMenu.setListener(new ListMenuDialog.OnReasonSelectListener() {
            @Override
            public boolean onSelect(int reason, Bundle extras) {
                // Returns true for handled items; any unknown item id returns false.
                boolean ret = true;

                switch (reason) {
                    case 100: {
                        if(position == -1) {
                            // Replying to the main comment resets the target to its id and
                            // publisher, with replyingToReply false.
                            commentId = commentDetail.getId();
                            replyToName = commentDetail.getPublisherNick();
                            replyToIsAuthor = commentDetail.getAuthorId() > 0;
                            replyToUid = String.valueOf(replyToIsAuthor ? commentDetail.getAuthorId() : commentDetail.getPublisherId());
                            replyingToReply = false;
                        }
                        else {
                            // Replying to a row makes that reply's id the request target; an
                            // author id above 0 picks the author's name and id, otherwise the
                            // publisher's.
                            commentId = commentDetail.getReplyDetailList().get(position).getId();
                            if(commentDetail.getReplyDetailList().get(position).getAuthorId() > 0) {
                                replyToName = commentDetail.getReplyDetailList().get(position).getAuthorName();
                                replyToUid = String.valueOf(commentDetail.getReplyDetailList().get(position).getAuthorId());
                                replyToIsAuthor = true;
                            }
                            else {
                                replyToName = commentDetail.getReplyDetailList().get(position).getPublisherNick();
                                replyToUid = String.valueOf(commentDetail.getReplyDetailList().get(position).getPublisherId());
                                replyToIsAuthor = false;
                            }
                            replyingToReply = true;
                        }
                        showReplyInput(true);
                        break;
                    }
                    case 101: {
                        if(position == -1) {
                            showReportMenu(commentDetail.getId());
                        }
                        else {
                            showReportMenu(commentDetail.getReplyDetailList().get(position).getId());
                        }
                        break;
                    }
                    case 102: {
                        // A negative paragraph offset blocks editing with an explanatory dialog;
                        // the edit dialog opens only for the main comment.
                        if(commentDetail.getParagraphOffset() < 0) {
                            AlertDialog dialog = new AlertDialog.AlertDialogBuilder(ParaCommentReplyActivity.this)
                                    .setIcon(R.drawable.alert_dialog_icon)
                                    .setTitle("请在阅读页重新编辑")
                                    .setMessage("因功能升级，旧版本中创建的笔记、高亮内容暂不支持在当前页面编辑")
                                    .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int which) {
                                            dialogInterface.dismiss();
                                        }
                                    })
                                    .create();
                            dialog.show();
                            break;
                        }

                        if(position == -1) {
                            editNote();
                        }
                        break;
                    }
                    case 103: {
                        if(position == -1) {
                            // The main comment and the rows share the delete path, and position
                            // tells the callback whether to close the screen or remove a row.
                            deleteComment(commentDetail.getId(), position);
                        }
                        else {
                            deleteComment(commentDetail.getReplyDetailList().get(position).getId(), position);
                        }
                        break;
                    }
                    case 104: {
                        setBanned(true);
                        break;
                    }
                    case 105: {
                        setBanned(false);
                        break;
                    }
                    default: {
                        ret = false;
                        break;
                    }
                }

                return ret;
            }
        });
        moreMenu.show();
    }

    /**
     * Opens the note editor with the current original and comment text. On save it sends an
     * update, and on success writes the new text and visibility into commentDetail and posts 202
     * to rebind the header.
     */
    private void editNote() {
        final NoteEditDialog dialog = new NoteEditDialog(this, true, commentDetail.getBookId() <= 0L);
        dialog.setListener(new NoteEditDialog.NoteEditListener() {
            @Override
            public void onSave(final String content, final boolean isPrivate) {
                // The visibility flag is sent as 0 for private and 1 for public, and the same
                // mapping is written into commentDetail on success.
                NoteUpdateTask task = new NoteUpdateTask(commentDetail.getId(), content, isPrivate ? 0 : 1, commentDetail.getParagraphOffset(), new ProtocolTaskListener() {
                    @Override
                    public void onConnectionRecieveData(ReaderProtocolTask task, String resultJson, long requestTime) {
                        try {
                            JSONObject json = new JSONObject(resultJson);
                            // A missing code defaults to 1, so it is treated as a failure and
                            // looked up in errorCodes.
                            int code = json.optInt("code", 1);
                            if (code == 0) {
                                commentDetail.setCommentContent(content);
                                commentDetail.setPrivate(isPrivate ? 0 : 1);

                                getHandler().sendEmptyMessage(202);
                            }
                            else {
                                Message msg = getHandler().obtainMessage();
                                msg.what = 12;
                                msg.obj = errorCodes.get(code);
                                getHandler().sendMessage(msg);
                            }
                        } catch (JSONException e) {
                            getHandler().sendEmptyMessage(104);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onConnectionError(ReaderProtocolTask task, Exception e) {
                        getHandler().sendEmptyMessage(105);
                        e.printStackTrace();
                    }
                });
                TaskScheduler.getInstance().execute(task);
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.setOriginalText(commentDetail.getOriginalContent());
        dialog.setEditText(commentDetail.getCommentContent());
        dialog.setShowPrivateOption(true);
        dialog.show();
    }

    /**
     * Bans or unbans the main comment's publisher for this book and toasts the result; any
     * non-zero code or parse error shows the generic error toast (message 104).
     */
    private void setBanned(final boolean banned) {
        ProtocolTaskListener listener = new ProtocolTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String resultJson, long requestTime) {
                try {
                    JSONObject json = new JSONObject(resultJson);
                    int code = json.optInt("code");
                    if (code == 0) {
                        if(banned) {
                            Message msg = getHandler().obtainMessage();
                            msg.what = 12;
                            msg.obj = "已禁言";
                            getHandler().sendMessage(msg);
                        }
                        else {
                            Message msg = getHandler().obtainMessage();
                            msg.what = 12;
                            msg.obj = "已解禁";
                            getHandler().sendMessage(msg);
                        }
                    } else
                        getHandler().sendEmptyMessage(104);
                } catch (Exception e) {
                    getHandler().sendEmptyMessage(104);
                    e.printStackTrace();
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception e) {
                getHandler().sendEmptyMessage(105);
                e.printStackTrace();
            }
        };
        CommentDetailSetBanCommentTask task = new CommentDetailSetBanCommentTask(listener, String.valueOf(commentDetail.getPublisherId()), commentDetail.getBookId(), banned);
        TaskScheduler.getInstance().execute(task);
    }

    /**
     * Builds the delete request but runs it only from the dialog's confirm button; cancelling
     * sends nothing.
     */
    private void deleteComment(final String commentId, final int position) {
        ProtocolTaskListener protocolTaskListener = new ProtocolTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String resultJson, long requestTime) {
                try {
                    JSONObject json = new JSONObject(resultJson);
                    // A missing code defaults to -1, which maps to the generic retry text.
                    int code = json.optInt("code", -1);
                    if (code == 0) {
                        // Deleting the main comment returns RESULT_OK with the delete action and
                        // id, then closes the screen; deleting a row removes it through message
                        // 201.
                        if(position == -1) {
                            Intent intent = new Intent();
                            intent.putExtra("operation_comment_action", "operation_comment_action_del");
                            intent.putExtra("operation_comment_id", commentId);
                            setResult(Activity.RESULT_OK, intent);
                            getHandler().sendEmptyMessage(200);
                        }
                        else {
                            Message msg = getHandler().obtainMessage();
                            msg.what = 201;
                            msg.obj = commentDetail.getReplyDetailList().get(position);
                            getHandler().sendMessage(msg);
                        }
                    }
                    else {
                        Message msg = getHandler().obtainMessage();
                        msg.what = 12;
                        msg.obj = errorCodes.get(code);
                        getHandler().sendMessage(msg);
                    }
                } catch (JSONException e) {
                    getHandler().sendEmptyMessage(104);
                    e.printStackTrace();
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception e) {
                getHandler().sendEmptyMessage(105);
            }
        };
        final NoteDeleteTask deleteTask = new NoteDeleteTask(commentId, protocolTaskListener);

        AlertDialog dialog = new AlertDialog.AlertDialogBuilder(this)
                .setIcon(R.drawable.alert_dialog_icon)
                .setTitle(R.string.bookstand_menu_del)
                .setMessage("删除本想法吗？")
                .setPositiveButton(R.string.bookclub_reply_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TaskScheduler.getInstance().execute(deleteTask);
                    }
                })
                .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * Shows three report reasons and passes the chosen reason id unchanged as the report option.
     */
    private void showReportMenu(final String commentId) {
        ListMenuDialog menuDialog = new ListMenuDialog(this);
        menuDialog.addItem(2, "广告及垃圾信息", null);
        menuDialog.addItem(5, "灌水", null);
        menuDialog.addItem(3, "反动", null);
        menuDialog.setListener(new ListMenuDialog.OnReasonSelectListener() {
            @Override
            public boolean onSelect(int reason, Bundle extras) {
                switch (reason) {
                    case 3:
                        reportComment(commentId, 3);
                        break;
                    case 2:
                        reportComment(commentId, 2);
                        break;
                    case 5:
                        reportComment(commentId, 5);
                        break;
                }
                // Always returns false.
                return false;
            }
        });
        menuDialog.show();
    }

    /**
     * Sends the report; success and failure both come back as toast text (message 12), with
     * failure text taken from errorCodes.
     */
    private void reportComment(String commentId, final int opt) {
        ParaCommentReportTask task = new ParaCommentReportTask(commentId, opt, new ProtocolTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String resultJson, long requestTime) {
                try {
                    JSONObject json = new JSONObject(resultJson);
                    int code = json.optInt("code", -1);
                    if (code == 0) {
                        Message msg = getHandler().obtainMessage();
                        msg.what = 12;
                        msg.obj = "已举报，我们将尽快处理";
                        getHandler().sendMessage(msg);
                    }
                    else {
                        Message msg = getHandler().obtainMessage();
                        msg.what = 12;
                        msg.obj = errorCodes.get(code);
                        getHandler().sendMessage(msg);
                    }
                } catch (JSONException e) {
                    getHandler().sendEmptyMessage(104);
                    e.printStackTrace();
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception e) {
                getHandler().sendEmptyMessage(105);
                e.printStackTrace();
            }
        });
        TaskScheduler.getInstance().execute(task);
    }

    /**
     * Plays the shake animation for an already-agreed item and disables the icon's clicks while it
     * runs; the listener is set on the shared Animation, so each call replaces the last one.
     */
    private void playAgreeAnim(final ImageView imageView) {
        if (imageView != null) {
            imageView.startAnimation(agreeShakeAnim);
            agreeShakeAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    imageView.setClickable(false);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    imageView.setClickable(true);
                }
            });
        }
    }

    /**
     * Applies the agree at once: state 1, count plus one, pressed icon, scale animation and orange
     * count. The request is sent only when isLocked is false, and a failure or connection error
     * posts agreeFailed to undo the view.
     */
    private void agreePraise(final String commentId, final Agreeable agreeable, final TextView agreeCount, final ImageView agreeTag) {
        RDM.stat("event_Z48", null, ReaderApplication.getApplicationImp());
        synchronized (lock) {
            // An empty id returns before any change, after the stat has already been recorded.
            if (commentId == null || TextUtils.isEmpty(commentId)) {
                return;
            }

            if (agreeCount != null) {
                agreeable.setAgreed(1);
                agreeable.addAgreeCount();
                // For example, a count of 4 becomes 5 and shows as the formatted "5" before the
                // server replies.
                agreeCount.setText(agreeable.getAgreeCount() > 0L ? NumberFormatUtils.formatCount(agreeable.getAgreeCount()) + "" : "");
            }

            if (agreeTag != null) {
                agreeTag.setImageResource(R.drawable.bookclub_agree_press);
                agreeTag.startAnimation(agreeAnim);
                agreeAnim.setAnimationListener(new Animation.AnimationListener() {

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
            if (agreeCount != null) {
                agreeCount.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.bookclub_textorange));
            }

            if(!isLocked) {
                ParaCommentPraiseTask task = new ParaCommentPraiseTask(commentId,
                        new ProtocolTaskListener() {

                            @Override
                            public void onConnectionRecieveData(ReaderProtocolTask task, String resultJson, long requestTime) {
                                try {
                                    JSONObject json = new JSONObject(resultJson);
                                    int code = json.optInt("code");
                                    if (code != 0) {
                                        getHandler().sendEmptyMessage(104);
                                        getHandler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                agreeFailed(agreeable, agreeCount, agreeTag);
                                            }
                                        });
                                    } else {
                                        // Only an accepted praise marks the screen as edited.
                                        edited = true;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onConnectionError(ReaderProtocolTask task, Exception e) {
                                getHandler().sendEmptyMessage(105);
                                getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        agreeFailed(agreeable, agreeCount, agreeTag);
                                    }
                                });
                            }
                        });
                TaskScheduler.getInstance().execute(task);
            }
        }
    }

    /**
     * Undoes an agree in the view: toasts, restores the normal icon and the gray count color, and
     * may lower the count and reset the agree state.
     */
    private void agreeFailed(Agreeable agreeable, TextView agreeCount, ImageView agreeTag) {
        synchronized (lock) {
            ReaderToast.makeText(ReaderApplication.getApplicationImp(), "点赞失败", Toast.LENGTH_SHORT).show();
            if (agreeCount != null) {
                if (agreeable.getAgreeCount() > 1) {
                    agreeable.setAgreed(2);
                    agreeable.reduceAgreeCount();
                    agreeCount.setText(agreeable.getAgreeCount() > 0L ? "" + NumberFormatUtils.formatCount(agreeable.getAgreeCount()) : ""
                    );
                }
            }
            if (agreeTag != null) {
                agreeTag.setImageResource(R.drawable.bookclub_agree_nor);
            }
            if (agreeCount != null)
                agreeCount.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.bookclub_textlightgray));
        }
    }

    /**
     * The loading, failed and content layouts are switched so that only one of them is visible at
     * a time.
     */
    protected void showLoading() {
        failedLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Reuses the failed layout with mode 0, a deleted title and image, and no click listener, so
     * tapping it no longer retries.
     */
    private void showDeleted() {
        contentLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        failedLayout.setVisibility(View.VISIBLE);
        failedLayout.setMode(0);
        failedLayout.setOnClickListener(null);
        failedLayout.setTitle("想法被删除或不存在");
        failedLayout.setEmptyImage(R.drawable.empty08);
    }

    protected void showFailed() {
        contentLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        failedLayout.setVisibility(View.VISIBLE);
    }

    private void showContent() {
        failedLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The reply view is released when the activity is destroyed.
        if(replyView != null)
            replyView.release();
    }

    @Override
    public void finish() {
        // When a view has focus, the keyboard is hidden first and the real finish runs 200ms later
        // via message 500009; otherwise the activity closes at once.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            getHandler().sendEmptyMessageDelayed(500009, 200);
        } else {
            super.finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through onBackPressed so the edit result is set before closing.
        if(keyCode == KeyEvent.KEYCODE_BACK)
            onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // The result uses the id from the launching intent, not the commentId field, which may
        // point at a reply row after a reply.
        if(edited) {
            Intent intent = new Intent();
            intent.putExtra("operation_comment_action", "operation_comment_action_edit");
            intent.putExtra("operation_comment_id", getIntent().getStringExtra("comment_id"));
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }

    /**
     * Opens the author page for book authors and the user center for everyone else; the header and
     * the rows share it.
     */
    private ReplyTextHelper.ReplyUserClickListener replyUserClickListener = new ReplyTextHelper.ReplyUserClickListener() {
        @Override
        public void onUserClick(String userId, boolean isAuthor) {
            if (isAuthor) {
                JumpUtil.openAuthorPage(ParaCommentReplyActivity.this, userId, "", "", null);
            } else {
                JumpUtil.openUserCenter(ParaCommentReplyActivity.this, userId, null, null, null);
            }
        }
    };

    private ReplyTextHelper.ReplyLinkClickListener replyLinkClickListener = new ReplyTextHelper.ReplyLinkClickListener() {
        @Override
        public void onLinkClick(String url) {
            JumpUtil.openWebPage(ParaCommentReplyActivity.this, url, null);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A RESULT_OK return for request code 4098 reloads the comment from scratch, which empties
        // the local reply list again.
        if (requestCode == 4098 && resultCode == RESULT_OK) {
            loadComment();
        }
    }

    /**
     * Keeps its own copy of the replies; setData clears and refills it, so after changing the
     * model list setData must be called again, as refreshReplyList does.
     */
    private class ReplyAdapter extends BaseAdapter {
        private List<CommentDetail.ReplyDetail> replies = new ArrayList<>();

        public void setData(List<CommentDetail.ReplyDetail> replies) {
            this.replies.clear();
            this.replies.addAll(replies);
        }

        @Override
        public int getCount() {
            return replies == null ? 0 : replies.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for an empty list and otherwise indexes the list directly.
            return replies == null || replies.size() == 0 ? null : replies.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Binds one reply row with the view-holder pattern and reuses views passed back by the
         * list.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if(convertView == null) {
                convertView = LayoutInflater.from(ParaCommentReplyActivity.this).inflate(R.layout.bookclub_chapterend, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder)convertView.getTag();
            }

            // A position past the copied list returns the recycled view unchanged, with only a log
            // entry.
            if(position >= replies.size() || replies.get(position) == null) {
                Log.e(ParaCommentReplyActivity.class.getSimpleName(), "getView: position >= replyDetailList.size() || replyDetailList.get(position) == null");
                return convertView;
            }

            final CommentDetail.ReplyDetail replyDetail = replies.get(position);
            // The avatar mask, not the avatar, takes the profile click; an author id above 0 opens
            // the author page.
            holder.avatarMask.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(replyDetail.getAuthorId() > 0) {
                        replyUserClickListener.onUserClick(String.valueOf(replyDetail.getAuthorId()), true);
                    }
                    else {
                        replyUserClickListener.onUserClick(String.valueOf(replyDetail.getPublisherId()), false);
                    }
                }
            });

            boolean isAdmin = replyDetail.isManager();
            boolean isAuthor = replyDetail.isThisBookAuthor();
            boolean hasActiveLevel = replyDetail.getActiveLevel() > 0;
            boolean hasFansLevel = replyDetail.getFansLevel() >= 0;
            boolean shows[] = {
                    isAdmin, hasActiveLevel, hasFansLevel
            };
            final View userRights[] = {
                    holder.adminMark,
                    holder.activeLevelMark,
                    holder.fansLevelMark,
            };

            // Same badges in the order active, fans, admin: the first visible one in this order
            // gets the 6dp left margin. For example, admin plus active 2 gives the margin to the
            // active badge.
            View reuserRights[] = {
                    holder.activeLevelMark,
                    holder.fansLevelMark,
                    holder.adminMark,
            };

            // An author id above 0 switches the row to the author's icon and name, and the name
            // click opens the author page.
            if(replyDetail.getAuthorId() > 0) {
                loadAvatar(holder.avatar, replyDetail.getAuthorIconUrl(), null);
                holder.username.setText(replyDetail.getAuthorName());
                holder.username.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        replyUserClickListener.onUserClick(String.valueOf(replyDetail.getAuthorId()), true);
                    }
                });
            }
            else {
                loadAvatar(holder.avatar, replyDetail.getAvatarUrl(), null);
                holder.username.setText(replyDetail.getPublisherNick());
                holder.username.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        replyUserClickListener.onUserClick(String.valueOf(replyDetail.getPublisherId()), false);
                    }
                });
            }

            // 有作者标识时，只显示作者标识
            if (isAuthor) {
                // An author row shows only the author tag, with a 6dp margin, and hides every
                // other badge.
                holder.authorMark.setVisibility(View.VISIBLE);
                holder.authorMark.setImageResource(R.drawable.bookclub_comment_user_tag_author);

                for(View mark : userRights) {
                    mark.setVisibility(View.GONE);
                }

                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.authorMark.getLayoutParams();
                layoutParams.setMargins(DensityUtil.dip2px(6.0F), layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
                holder.authorMark.setLayoutParams(layoutParams);
            }
            // 没有作者标识时，显示其他身份标识
            else {
                final int MAX_RIGHTS_COUNT = 4;
                int showCount = 0;
                for(int i = 0; i < shows.length && i < userRights.length; i++) {
                    if(shows[i] && showCount < MAX_RIGHTS_COUNT) {
                        userRights[i].setVisibility(View.VISIBLE);
                        if(userRights[i] == holder.activeLevelMark) {
                            holder.activeLevelMark.setImageResource(DensityUtil.activeLevelIcon(replyDetail.getActiveLevel()));
                        }
                        else if(userRights[i] == holder.fansLevelMark) {
                            holder.fansLevelMark.setImageResource(DensityUtil.fansLevelIcon(replyDetail.getFansLevel()));
                        }

                        showCount++;
                    }
                    else {
                        userRights[i].setVisibility(View.GONE);
                    }
                }

                if(showCount > 0) {
                    for (View mark : reuserRights) {
                        if(mark.getVisibility() == View.VISIBLE) {
                            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mark.getLayoutParams();
                            layoutParams.setMargins(DensityUtil.dip2px(6.0F), layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
                            mark.setLayoutParams(layoutParams);
                            break;
                        }
                    }
                }

                holder.authorMark.setVisibility(View.GONE);
            }

            holder.publishTime.setText(TimeFormatUtils.formatTime(replyDetail.getPublishTime()));
            holder.agreeTag.setImageResource(replyDetail.isAgreed() ?
                    R.drawable.bookclub_agree_press : R.drawable.bookclub_agree_nor);
            // The row's icon and count views are captured here, so a later click animates the same
            // views this binding used.
            final ImageView agreeTag = holder.agreeTag;
            holder.agreeCount.setText(replyDetail.getAgreeCount() > 0 ? NumberFormatUtils.formatCount(replyDetail.getAgreeCount()) : "");
            final TextView agreeCount = holder.agreeCount;
            holder.agreeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The agree action is posted to the handler; an agreed reply only shakes,
                    // otherwise agreePraise updates this row's views and model.
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if(replyDetail.isAgreed()) {
                                playAgreeAnim(agreeTag);
                            }
                            else {
                                agreePraise(replyDetail.getId(), replyDetail, agreeCount, agreeTag);
                            }
                        }
                    });
                }
            });

            // The reply-to prefix comes from the fields sendReply set, so it appears only on
            // replies that answered another reply.
            ReplyTextHelper.ReplyContentSpec replySpec;
            if (!TextUtils.isEmpty(replyDetail.getReplyToName())) {
                replySpec = new ReplyTextHelper.ReplyContentSpec(
                        replyDetail.getReplyToName(),
                        replyDetail.getReplyToUid(),
                        replyDetail.isReplyToIsAuthor());
            } else {
                replySpec = null;
            }
            CharSequence spannedContent = ReplyTextHelper.buildContentText(
                    ParaCommentReplyActivity.this,
                    false,
                    replyDetail.getReplyContent(),
                    replySpec,
                    holder.content.getTextSize());
            holder.content.setText(spannedContent);
            holder.content.setOnTouchListener(ReplyTextHelper.linkTouchListener());

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!LoginManager.isLoggedIn()) {
                        startLogin();
                    }
                    int[] location = new int [2];
                    view.getLocationInWindow(location);
                    // Stores the row's bottom edge in window coordinates for the scroll done in
                    // showReplyInput, then opens the row menu at this adapter position.
                    replyScrollY = location[1] + view.getHeight();
                    showMoreMenu(position);
                }
            });

            return convertView;
        }

        /**
         * Caches the row's child views once per inflated row so rebinding skips repeated
         * findViewById calls.
         */
        private class ViewHolder {
            private ImageView avatar;
            private ImageView avatarMask;
            private TextView username;
            private ImageView authorMark;
            private ImageView activeLevelMark;
            private ImageView fansLevelMark;
            private ImageView adminMark;
            private TextView publishTime;
            private RelativeLayout agreeLayout;
            private ImageView agreeTag;
            private TextView agreeCount;
            private TextView content;

            public ViewHolder(View itemView) {
                avatar = (ImageView)itemView.findViewById(R.id.avatar_img);
                avatarMask = (ImageView)itemView.findViewById(R.id.avatar_img_mask);
                username = (TextView)itemView.findViewById(R.id.username);
                authorMark = (ImageView) itemView.findViewById(R.id.iv_author_mark);
                activeLevelMark = (ImageView) itemView.findViewById(R.id.iv_act_level_mark);
                fansLevelMark = (ImageView) itemView.findViewById(R.id.iv_fans_level_mark);
                adminMark = (ImageView) itemView.findViewById(R.id.iv_admin_mark);
                publishTime = (TextView)itemView.findViewById(R.id.publishtime);
                agreeLayout = (RelativeLayout)itemView.findViewById(R.id.agree_clicklayout);
                agreeTag = (ImageView)itemView.findViewById(R.id.agree_tag);
                agreeCount = (TextView)itemView.findViewById(R.id.agree);
                content = (TextView)itemView.findViewById(com.ixlefen.ywlogin.R.id.content);
            }
        }
    }
}
