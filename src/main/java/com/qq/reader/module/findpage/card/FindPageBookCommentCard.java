/*
 * Builds and binds one discovery-feed card for a single book comment: parseData fills the public
 * fields from a JSON object, and attachView later reads those fields to set up avatar, title,
 * content, pictures, source-book box, hot replies, topic tag and counters on the inflated layout.
 * The agree button is optimistic. doAgreeOnMainThread changes the count and icon at once and sends
 * a ParaiseTask. doUnAgreeOnMainThread rolls the change back if the server answers with an error
 * code or the connection fails. After a local agree, the card's stored JSON string is rewritten
 * and saved through FindPageCardDbHelper so the cached card keeps the new count. mState decides
 * which taps open the comment detail page and which jump bundles are sent, and RDM stats go out on
 * exposure and on most taps.
 */
package com.qq.reader.module.findpage.card;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.emotion.EmotionHelper;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptions;
import com.qq.reader.common.login.LoginCallback;
import com.qq.reader.common.login.model.LoginUser;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderDBTask;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.protocol.ParaiseTask;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.common.utils.NumberFormatUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.bookstore.qnative.BookClubJump;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.bookstore.qnative.item.UserNode;
import com.qq.reader.module.bookstore.qnative.item.CommentReplyItem;
import com.qq.reader.module.bookstore.qnative.item.CommentItem;
import com.qq.reader.module.bookstore.qnative.listener.DebouncedClickListener;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.bookstore.qnative.view.CommentPicsView;
import com.qq.reader.module.findpage.data.FindPageCardDbHelper;
import com.qq.reader.module.findpage.constants.FindPageCardNames;
import com.qq.reader.module.findpage.card.callback.FindPageCardCallback;
import com.qq.reader.module.sns.bookcomment.model.SimpleBookInfo;
import com.qq.reader.module.sns.reply.util.ReplyTextHelper;
import com.qq.reader.module.topiccomment.bean.TopicCommentBean;
import com.qq.reader.module.topiccomment.text.CommentTextParser;
import com.qq.reader.module.topiccomment.text.TopicTextHelper;
import com.qq.reader.module.topiccomment.view.TopicCommentTagGroupView;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.popup.AgreePopupWindow;
import com.qq.reader.widget.UserCircleImageView;
import com.qq.reader.widget.kol.KOLLayout;
import com.ixlefen.fangtang.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements FindPageCardCallback so the feed can ask for the card's database id; subclasses can
 * override the stat hooks and isShowTopTag.
 */
public class FindPageBookCommentCard extends BaseCommentCard implements FindPageCardCallback {
    /**
     * Display modes passed in as state. attachView makes the whole card a tap target to the detail
     * page only for STATE_TOPPAGE, STATE_REWARDMORE_CARD and STATE_COMMENT_SQUARE_PAGE.
     * STATE_DETAILPAGE makes a local agree also send a jump bundle with REPLY_STATUS 5.
     */
    public static final int STATE_TOPPAGE = 1001;
    public static final int STATE_DETAILPAGE = 1002;
    public static final int STATE_REWARDMORE_CARD = 1003;
    public static final int STATE_COMMENT_SQUARE_PAGE = 1004;
    /**
     * Shake played on the agree icon when the comment is already agreed; both animations are
     * loaded once in the constructor from application resources.
     */
    private Animation mUnAgreeAnimaiton;
    private Animation mAgreeAnimaiton;
    /**
     * Parsed from "fromFocus"; the value 1 shows the from_focus label and adds event_Z452 on
     * exposure and event_Z453 on tap.
     */
    public int fromFocus;

    /**
     * mIsReward is true only when the parsed "reward" is above zero; mReward keeps the amount for
     * the title shown when mIsMaxReward is set.
     */
    public boolean mIsReward;
    public int mReward;
    /**
     * Set from outside through setIsMaxReward; it swaps the title for the reward text and is
     * passed to the detail page as ISMAXREWARD.
     */
    private boolean mIsMaxReward = false;
    private LayoutInflater mLayoutInflater;
    /**
     * Row id of this card in the find-page card table, used by doReSaveDBData to update the stored
     * JSON.
     */
    protected String mCardDbId = "-1";
    protected String mCardType;
    protected int mQueueIndex;
    /**
     * Raw JSON of the card as stored; doReSaveDBData edits its "data" object and writes the whole
     * string back.
     */
    protected String mjsonStr;
    /**
     * Sent as origi4 in the click stat, while the exposure stat always sends "1" for that key.
     */
    protected int mStatOrigin;
    /**
     * Opens the comment detail page; attached to the root view in list states, to the bottom reply
     * counter and to the hot-reply box.
     */
    private OnClickListener mContentListener;
    /**
     * Handles agree taps on both the agree icon and its larger click area.
     */
    private OnClickListener mParaiseListener;
    private OnClickListener mReplyListener;

    /**
     * Returns the id given to the constructor, the same one used for database updates.
     */
    @Override
    public String getCardDBId() {
        return mCardDbId;
    }

    /**
     * Reply count from JSON. With 100 or more, a comment not marked better gets the hot tag. Above
     * zero, a tap on a reply area sets the "lcoate" flag.
     */
    public int mReplycount;
    private int mState;
    public String mTitle;
    public CharSequence mContent;
    public int mStatus;
    public long mcreatetime;
    public long mlastreplytime;
    /**
     * Agree count, changed locally by the agree flow and persisted into mjsonStr; zero or less is
     * shown as the word "赞" instead of a number.
     */
    public int mAgree;
    public int mBetter;
    public String mId;
    public long mBookid;
    public String mPrizeInfo;
    public int mtype;
    public int subtype;
    public boolean mIsActivity;

    public int mAuthortag;// 是否是作者

    public int mAuthorComment; // 是否是作者评论
    /**
     * 0 means the current user has agreed and -1 means not agreed. The constructor starts at -1,
     * but parseData overwrites it with optInt, which yields 0 when "agreestatus" is missing.
     */
    public int mAgreeStatus;
    /**
     * Zero-length array used only as the monitor that serializes doAgreeOnMainThread and
     * doUnAgreeOnMainThread.
     */
    private byte[] lock = new byte[0];
    public UserNode contentUserNode;
    public String mScore_intro;
    /**
     * Set to -1 when the JSON has no scoreInfo.
     */
    public float mScore;
    public SimpleBookInfo mSimpleBookInfo; //原小说的书籍信息
    public String platformname;
    public TopicCommentBean mTopicCommentBean;
    /**
     * Shared touch listener from ReplyTextHelper, set on the content text so its clickable spans,
     * such as topic links, respond to taps.
     */
    private final View.OnTouchListener fixClickSpanOnTouchProblemListener = ReplyTextHelper.getFixClickSpanTouchListener();

    /**
     * Hot replies parsed from "hotreplylist"; attachView shows at most the first two.
     */
    public List<CommentItem> mRelyLists = new ArrayList<>(); //热门回复
    /**
     * Pictures of the comment, taken from the content markup first and from "imgurls" only if the
     * markup gave none.
     */
    public List<CommentPicsView.CommentPic> mPicList = new ArrayList<>();

    /**
     * Only stores arguments and builds listeners; data fields stay at their defaults until
     * parseData runs, and attachView needs parseData to have run because it reads contentUserNode
     * fields directly.
     */
    public FindPageBookCommentCard(NativePage bindPage, String cardName, int state, int type, String cardDBId, int queueIndex, String jsonStr, int statOrigin) {
        super(bindPage, cardName, type);

        mCardDbId = cardDBId;
        mCardType = cardName;
        mQueueIndex = queueIndex;
        mjsonStr = jsonStr;
        mStatOrigin = statOrigin;
        this.mState = state;
        mAgreeStatus = -1;
        mIsReward = false;
        platformname = "";
        mIsActivity = false;

        mLayoutInflater = (LayoutInflater) ReaderApplication
                .getApplicationImp().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mAgreeAnimaiton = AnimationUtils.loadAnimation(
                ReaderApplication.getApplicationImp(), R.anim.agreescale_out);

        mUnAgreeAnimaiton = AnimationUtils.loadAnimation(
                ReaderApplication.getApplicationImp(), R.anim.hasagree_shake);

        mContentListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsActivity) {
                    RDM.stat("event_E7", null, ReaderApplication.getApplicationImp());
                }
                if (fromFocus == 1) {
                    RDM.stat("event_Z453", null, ReaderApplication.getApplicationImp());
                }
                // Without a comment id the detail page cannot be opened, so the else branch shows
                // the comment_sending toast instead.
                if (mId != null && mId.length() > 0) {
                    Bundle bundle = new Bundle();
                    BookClubJump bookClubJump = new BookClubJump(bundle);
                    bundle.putLong("URL_BUILD_PERE_BOOK_ID", mBookid);
                    bundle.putString("COMMENT_ID", mId);
                    bundle.putString("PARA_TYPE_COMMENT_UID", contentUserNode.uid);
                    bundle.putString("KEY_JUMP_PAGENAME", "bookclubreply");
                    bundle.putBoolean("newactivitywithresult", true);
                    bundle.putInt("function_type", 0);
                    bundle.putInt("CTYPE", getCtype());
                    bundle.putString("LOCAL_STORE_IN_TITLE",
                            ReaderApplication.getApplicationImp().getResources().getString(R.string.bookclubdetail));
                    bundle.putBoolean("ISMAXREWARD", mIsMaxReward);
                    if (mState == STATE_COMMENT_SQUARE_PAGE) {
                        bundle.putInt("from_message", 1);
                    }
                    // Only a tap on the reply counter or the hot-reply box, with at least one
                    // reply, adds "lcoate"; a tap on the root view never does. Example: replycount
                    // 3 and out_reply_rl tapped sets the flag and sends event_C312.
                    if ((v.getId() == R.id.reply_bottom_count_rl || v.getId() == R.id.out_reply_rl)
                            && mReplycount > 0) {
                        bundle.putBoolean("lcoate", true);
                        if (v.getId() == R.id.out_reply_rl) {
                            RDM.stat("event_C312", null, ReaderApplication.getApplicationImp());
                        } else if (v.getId() == R.id.reply_bottom_count_rl) {
                            RDM.stat("event_C309", null, ReaderApplication.getApplicationImp());
                        }
                    }
                    // The jump goes through getEvnetListener; the click stats are sent after the
                    // jump request.
                    bookClubJump.doJump(getEvnetListener());
                    onClickState();
                    onFindPageClickStat();
                } else {
                    ReaderToast.makeText(ReaderApplication.getApplicationImp(),
                            ReaderApplication.getApplicationImp().getResources().getString(R.string.comment_sending), 0)
                            .show();
                }
            }
        };

        mParaiseListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-out user is sent to login first, and the agree runs only if the login
                // callback reports 1; other results drop the tap. With no listener or activity
                // only the stat below is sent.
                if (!isLogin()) {
                    if (getEvnetListener() != null) {
                        ReaderBaseActivity fromActivity = (ReaderBaseActivity) getEvnetListener().getFromActivity();
                        if (fromActivity != null) {
                            fromActivity.setLoginNextTask(new LoginCallback() {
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
                            fromActivity.startLogin();
                        }
                    }
                } else {
                    doAgreeOnMainThread();
                }
                RDM.stat("event_C310", null, ReaderApplication.getApplicationImp());
            }
        };

        mReplyListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };
    }

    /**
     * Top padding is 0 when the fans sticker is shown and the comment_layout_padding_top dimension
     * otherwise; left, right and bottom keep their current values.
     */
    private void resetContainerPaddingTopByStickerHeight(View container, boolean hasSticker) {
        if (container == null) {
            return;
        }
        if (hasSticker) {
            container.setPadding(
                    container.getPaddingLeft(),
                    0,
                    container.getPaddingRight(),
                    container.getPaddingBottom());
        } else {
            container.setPadding(
                    container.getPaddingLeft(),
                    ReaderApplication
                            .getApplicationImp()
                            .getResources()
                            .getDimensionPixelOffset(
                                    R.dimen.comment_layout_padding_top),
                    container.getPaddingRight(),
                    container.getPaddingBottom());
        }
    }

    /**
     * Bottom padding becomes comment_layout_padding_bottom when hot replies are shown and 0
     * otherwise, keeping the other sides.
     */
    private void resetContainerPaddingBottomByReplyCount(View container, boolean hasReply) {
        if (container == null) {
            return;
        }
        if (hasReply) {
            container.setPadding(
                    container.getPaddingLeft(),
                    container.getPaddingTop(),
                    container.getPaddingRight(),
                    ReaderApplication
                            .getApplicationImp()
                            .getResources()
                            .getDimensionPixelOffset(
                                    R.dimen.comment_layout_padding_bottom));
        } else {
            container.setPadding(
                    container.getPaddingLeft(),
                    container.getPaddingTop(),
                    container.getPaddingRight(),
                    0);
        }
    }

    /**
     * Hook for extra click stats, called after each detail-page jump; only the comment-square
     * state sends event_Z186 here.
     */
    protected void onClickState() {
        if (mState == STATE_COMMENT_SQUARE_PAGE) {
            RDM.stat("event_Z186", null, ReaderApplication.getApplicationImp());
        }
    }

    /**
     * Click stat with queue index, the overridable comment type and recommend id, mStatOrigin,
     * whether pictures exist and the comment id, or an empty string if there is none.
     */
    private void onFindPageClickStat() {
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("origin", mQueueIndex + "");
        dataMap.put("origin2", getStatCommentType());
        dataMap.put("origin3", getStatRecommendId());
        dataMap.put("origi4", mStatOrigin + "");
        dataMap.put("origin5", hasPics());
        dataMap.put("comment_id", TextUtils.isEmpty(mId) ? "" : mId);
        RDM.stat("event_C305", dataMap, ReaderApplication.getApplicationImp());
    }

    /**
     * Exposure stat sent at the end of every attachView, with the same keys as the click stat but
     * origi4 fixed to "1".
     */
    private void onFindPageExporeStat() {
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("origin", mQueueIndex + "");
        dataMap.put("origin2", getStatCommentType());
        dataMap.put("origin3", getStatRecommendId());
        dataMap.put("origi4", "1");
        dataMap.put("origin5", hasPics());
        dataMap.put("comment_id", TextUtils.isEmpty(mId) ? "" : mId);
        RDM.stat("event_C304", dataMap, ReaderApplication.getApplicationImp());
    }

    /**
     * Returns "0" here; subclasses can override it and getStatRecommendId to tag the stats.
     */
    protected String getStatCommentType() {
        return "0";
    }

    protected String getStatRecommendId() {
        return "";
    }

    /**
     * Gives "1" if at least one picture was parsed, else "0".
     */
    protected String hasPics() {
        return mPicList != null && mPicList.size() > 0 ? "1" : "0";
    }

    public void setIsMaxReward(boolean isMaxReward) {
        mIsMaxReward = isMaxReward;
    }

    /**
     * Touches views, so it has to run on the main thread; the listeners and the login callback
     * call it directly and nothing here switches threads. If mId is empty, only the stat is sent.
     */
    public void doAgreeOnMainThread() {
        synchronized (lock) {
            final TextView tv_agree = (TextView) ViewUtils.findView(getRootView(), R.id.agree);
            final ImageView agree_tag = (ImageView) ViewUtils.findView(getRootView(), R.id.agree_tag);
            final View agreeClickLayout = ViewUtils.findView(getRootView(), R.id.agree_clicklayout);
            RDM.stat("event_C177", null, ReaderApplication.getApplicationImp());

            if (!TextUtils.isEmpty(mId)) {
                // Already agreed: no request goes out, the icon shakes and is not clickable while
                // the animation runs, and the count text only turns orange.
                if (mAgreeStatus == 0) {
                    if (agree_tag != null) {
                        agree_tag.startAnimation(mUnAgreeAnimaiton);
                        mUnAgreeAnimaiton.setAnimationListener(new AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation arg0) {
                                agree_tag.setClickable(false);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(
                                    Animation animation) {
                                agree_tag.setClickable(true);
                            }
                        });
                    }
                    if (tv_agree != null) {
                        tv_agree.setTextColor(ReaderApplication.getApplicationImp().getResources()
                                .getColor(R.color.bookclub_textorange));
                    }

                } else {
                    // Not yet agreed: state and count change before the server answers. Example:
                    // mAgree 9 becomes 10 and the text shows formatCount(10). The count rises only
                    // if the agree TextView is found.
                    mAgreeStatus = 0;
                    if (tv_agree != null) {
                        mAgree++;
                        tv_agree.setText(mAgree <= 0 ? "赞" : ""
                                + NumberFormatUtils.formatCount(mAgree));
                    }

                    if (agree_tag != null) {
                        AgreePopupWindow.showNormal(getEvnetListener().getFromActivity(), agree_tag, agreeClickLayout, R.drawable.bookclub_agree_press, true);
                    }

                    if (tv_agree != null) {
                        tv_agree.setTextColor(ReaderApplication.getApplicationImp().getResources()
                                .getColor(R.color.bookclub_textorange));
                    }


                    // The request's callbacks post any rollback to the main looper because
                    // doUnAgreeOnMainThread changes views.
                    TaskScheduler.getInstance().addTask(new ParaiseTask(new ProtocolTaskListener() {

                        @Override
                        public void onConnectionRecieveData(
                                ReaderProtocolTask task, String jsonStr, long lastupttime) {
                            try {
                                JSONObject jsonObject = new JSONObject(jsonStr);
                                if (jsonObject != null) {
                                    int errorCode = jsonObject.optInt("code");
                                    // Codes 0 and 1 both count as success, and any other code
                                    // undoes the local agree; a body that is not JSON only prints
                                    // the stack trace and the agree stays.
                                    if (errorCode != 0 && errorCode != 1) {
                                        Handler mHandler = new Handler(Looper.getMainLooper());
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                doUnAgreeOnMainThread();
                                            }
                                        });
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onConnectionError(ReaderProtocolTask task, Exception e) {
                            Logger.d("TPush", "onConnectionError " + e);
                            Handler mHandler = new Handler(Looper.getMainLooper());
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    doUnAgreeOnMainThread();
                                }
                            });
                        }

                    }, mBookid, mId, getCtype()));

                    // On the detail page, a jump bundle with REPLY_STATUS 5 tells the page the
                    // comment is now agreed.
                    if(mState == STATE_DETAILPAGE) {
                        Bundle bundle = new Bundle();
                        BookClubJump bookClubJump = new BookClubJump(bundle);
                        bundle.putInt("REPLY_STATUS", 5);
                        bundle.putInt("REPLY_FROM", STATE_TOPPAGE);
                        bundle.putInt("function_type", 4);
                        bookClubJump.doJump(getEvnetListener());
                    }
                    // Saved before the server answers; doUnAgreeOnMainThread does not write to the
                    // database.
                    doReSaveDBData(mAgree, mAgreeStatus);
                }
            }
        }
    }

    /**
     * Shows a failure toast even when mId is empty. It lowers the count by one only while the
     * state is 0, the count is positive and the TextView exists, then resets icon, color and state
     * to -1. Example: mAgree 10 becomes 9; with mAgree 0 the count stays and "赞" is shown.
     */
    public void doUnAgreeOnMainThread() {
        synchronized (lock) {
            ReaderToast.makeText(ReaderApplication.getApplicationImp(), "点赞失败", Toast.LENGTH_SHORT).show();
            if (!TextUtils.isEmpty(mId)) {
                TextView tv_agree = (TextView) ViewUtils.findView(getRootView(), R.id.agree);
                if (mAgreeStatus == 0) {
                    if (tv_agree != null) {
                        if (mAgree > 0) {
                            mAgree--;
                            tv_agree.setText(mAgree <= 0 ? "赞" : ""
                                    + NumberFormatUtils.formatCount(mAgree));
                        }
                    }
                }
                ImageView agree_tag = (ImageView) ViewUtils.findView(getRootView(), R.id.agree_tag);
                if (agree_tag != null) {
                    agree_tag.setImageResource(R.drawable.icon_new_agree_normal);
                }
                if (tv_agree != null) {
                    tv_agree.setTextColor(ReaderApplication.getApplicationImp().getResources()
                            .getColor(R.color.text_color_c103));
                }
                mAgreeStatus = -1;
            }
        }
    }

    /**
     * Parameters shadow the fields of the same name. Runs only when a stored JSON string exists:
     * it writes agree and agreestatus into the "data" object, replaces mjsonStr and queues a
     * database task keyed by mCardDbId and mCardType.
     */
    private void doReSaveDBData(int mAgree, int mAgreeStatus) {
        if (!TextUtils.isEmpty(mjsonStr)) {
            try {
                JSONObject jsonObject = new JSONObject(mjsonStr);
                if (jsonObject != null) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    data.put("agree", mAgree);
                    data.put("agreestatus", mAgreeStatus);
                    mjsonStr = jsonObject.toString();
                    ReaderDBTask mTask = new ReaderDBTask() {
                        @Override
                        public void run() {
                            super.run();
                            // Reads mjsonStr when the task runs, so it stores whatever the field
                            // holds at that moment.
                            FindPageCardDbHelper.getInstance().updateCard(mCardDbId, mCardType, mjsonStr);
                        }
                    };
                    TaskScheduler.getInstance().addTask(mTask);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Layout inflated for this card; attachView looks up every view by id inside it.
     */
    @Override
    public int getResLayoutId() {
        return R.layout.findpage_bookclubitem;
    }

    public String getCommentId() {
        return mId;
    }

    /**
     * Raises the count only when the reply TextView is found; unlike attachView, which shows empty
     * text for 0 replies, this always shows a number.
     */
    public void addReplyCount() {
        TextView tv_replycount = (TextView) ViewUtils.findView(getRootView(), R.id.reply);
        if (tv_replycount != null) {
            mReplycount++;
            tv_replycount.setText(NumberFormatUtils.formatCount(mReplycount));
        }
    }

    /**
     * Unlike the agree flow, this always writes the number and never falls back to "赞".
     */
    public void addAgreeCount() {
        TextView tv_agreecount = (TextView) ViewUtils.findView(getRootView(), R.id.agree);
        if (tv_agreecount != null) {
            mAgree++;
            tv_agreecount.setText("" + NumberFormatUtils.formatCount(mAgree));
        }
    }

    /**
     * Reads the flat comment object: user, text, counters, score, book, topic and replies. It
     * returns true whenever it finishes. Missing keys fall back to optX defaults: 0, "" or false.
     */
    @Override
    protected boolean parseData(JSONObject jsonObject) {
        contentUserNode = new UserNode(jsonObject.optJSONObject("user"));
        platformname = jsonObject.optString("platformname");
        mtype = jsonObject.optInt("type");
        subtype = jsonObject.optInt("subtype");
        mTitle = jsonObject.optString("title");
        fromFocus = jsonObject.optInt("fromFocus");
        // isActivity and prizeInfo change the fields only when their keys are present, so earlier
        // values stay otherwise.
        if (jsonObject.has("isActivity")) {
            if (jsonObject.optInt("isActivity") == 1) {
                mIsActivity = true;
            } else {
                mIsActivity = false;
            }
        }
        if (jsonObject.has("prizeInfo")) {
            mPrizeInfo = jsonObject.optString("prizeInfo");
        }
        // The title's HTML is flattened to plain text; if that throws, the raw title is kept.
        try {
            mTitle = Html.fromHtml(mTitle).toString();
        } catch (Exception e) {
        }
        String content = jsonObject.optString("content");
        // The Html result is a fallback used when parseCommentWithPics throws. The parser also
        // fills mPicList, cleared first so pictures from an earlier parse do not stay, and its
        // topic links open the URL with origin 2 appended.
        content = ReplyTextHelper.processContent(content);
        mContent = Html.fromHtml(content);
        try {
            mPicList.clear();
            mContent = CommentTextParser.parseCommentWithPics(content, new CommentTextParser.TopicClickCallback() {
                @Override
                public void onTopicClick(String id, String jumpUrl) {
                    try {
                        URLCenter.excuteURL(getEvnetListener().getFromActivity(), TopicTextHelper.appendFromOrigin(jumpUrl, 2));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, mPicList);
        } catch (Exception e) {
        }

        // "imgurls" is read only when the content markup gave no pictures; each element becomes
        // one CommentPic.
        if (mPicList.isEmpty()) {
            JSONArray picsUrlArray = jsonObject.optJSONArray("imgurls");
            if (picsUrlArray == null || picsUrlArray.length() <= 0) {

            } else {
                for (int i = 0; i < picsUrlArray.length(); i++) {
                    CommentPicsView.CommentPic pic = new CommentPicsView.CommentPic();
                    pic.parse(picsUrlArray.optJSONObject(i));
                    mPicList.add(pic);
                }
            }
        }
        mBetter = jsonObject.optInt("better");
        mAuthortag = jsonObject.optInt("authortag");
        mAuthorComment = jsonObject.optInt("authorComment");
        mAgree = jsonObject.optInt("agree");
        mReplycount = jsonObject.optInt("replycount");
        mId = jsonObject.optString("commentid");
        mBookid = jsonObject.optLong("bid");
        mcreatetime = jsonObject.optLong("createtime");
        mlastreplytime = jsonObject.optLong("lastreplytime");
        mStatus = jsonObject.optInt("status");
        mAgreeStatus = jsonObject.optInt("agreestatus");
        // Example: reward 50 gives mIsReward true; reward 0 or a missing key gives false, and a
        // missing key also resets mReward to 0.
        if (jsonObject.has("reward")) {
            mReward = jsonObject.optInt("reward");
            if (mReward > 0) {
                mIsReward = true;
            } else {
                mIsReward = false;
            }
        } else {
            mIsReward = false;
            mReward = 0;
        }
        // The comment id doubles as the card id.
        setCardId(mId);

        // A score string that fails to parse keeps the previous mScore; the intro is still read.
        JSONObject scoreInfo = jsonObject.optJSONObject("scoreInfo");
        if (scoreInfo != null) {
            try {
                mScore = Float.valueOf(scoreInfo.optString("score", "0"));
            } catch (Exception e) {
                Logger.e("BookClubTopicCard", e.getMessage());
            }
            mScore_intro = scoreInfo.optString("intro");
        } else {
            mScore = -1;
        }
        JSONObject bookObject = jsonObject.optJSONObject("book");
        if (bookObject != null) {
            // Gson maps the book object into SimpleBookInfo; without "book" the field keeps its
            // previous value, and attachView hides the book box only when it is null.
            SimpleBookInfo simpleBookInfo = new Gson().fromJson(bookObject.toString(), SimpleBookInfo.class);
            mSimpleBookInfo = simpleBookInfo;
        }

        // Only the first entry of "aggtopiclist" is used, and only if it has a name; a missing or
        // empty array clears the topic.
        JSONArray array = jsonObject.optJSONArray("aggtopiclist");
        if (array != null && array.length() > 0) {
            JSONObject jsonObj = array.optJSONObject(0);
            if (jsonObj != null) {
                String topicName = jsonObj.optString("aggtopicName");
                long topicId = jsonObj.optLong("id");
                if (!TextUtils.isEmpty(topicName)) {
                    mTopicCommentBean = new TopicCommentBean(topicName, topicId);
                }
            }
        } else {
            mTopicCommentBean = null;
        }

        parseKols(jsonObject);
        //放最后执行
        parseCommentOfRely(jsonObject);

        return true;
    }


    /**
     * Appends one CommentItem per non-null object in "hotreplylist" to mRelyLists, which is not
     * cleared here.
     */
    private void parseCommentOfRely(JSONObject jsonObject) {
        if (jsonObject != null) {
            JSONArray jsonArray = jsonObject.optJSONArray("hotreplylist");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.optJSONObject(i);
                    if (obj != null) {
                        CommentItem item = new CommentItem();
                        item.parseData(obj);
                        mRelyLists.add(item);
                    }
                }
            }
        }
    }

    /**
     * Only a STATE_TOPPAGE card reacts: it fills a CommentReplyItem from the arguments and the
     * login user, and the visible change is one more reply in the counter through addReplyCount.
     */
    public void addFakeReply(
            String content, String reply_zone, String insertedUserId, String insertedUserNickName, String originSignal, int originSignalType) {
        if (mState == STATE_TOPPAGE) {
            CommentReplyItem replyItem = new CommentReplyItem();
            replyItem.user = new UserNode();
            LoginUser user = getLoginUser();
            replyItem.content = content;
            replyItem.createTime = System.currentTimeMillis();
            replyItem.user.nickname = user.getNickName();
            replyItem.insertedUserId = insertedUserId;
            replyItem.originSignal = originSignal;
            replyItem.originSignalType = originSignalType;
            addReplyCount();
        }
    }

    /**
     * Empty titles give "". With isShowTopTag true, the 5-character prefix "[置顶] " is added and
     * colored #ff9595 over indexes 0 to 5, so "abc" becomes "[置顶] abc" with only the prefix
     * tinted.
     */
    private CharSequence reSetTitle(String title) {
        CharSequence charSequence;
        if (TextUtils.isEmpty(title)) {
            charSequence = "";
        } else {
            if (!isShowTopTag()) {
                charSequence = new SpannableString(title);
            } else {
                String newTitle = "[置顶] " + title;
                SpannableString spanString = new SpannableString(newTitle);
                charSequence = spanString;
                try {
                    ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#ff9595"));
                    spanString.setSpan(span, 0, "[置顶] ".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (Exception e) {
                }
            }
        }
        return charSequence;
    }

    // 卡片是否置顶
    public boolean isShowTopTag() {
        // Always false here, so reSetTitle adds the prefix only in a subclass that overrides this.
        return false;
    }

    @Override
    public void attachView() {
        UserCircleImageView user_img = (UserCircleImageView) ViewUtils.findView(getRootView(), R.id.avatar_img);
        ImageView user_mask = (ImageView) ViewUtils.findView(getRootView(), R.id.avatar_img_mask);
        ImageView img_fanssticker = (ImageView) ViewUtils.findView(getRootView(), R.id.img_fans_sticker);
        View layout_container = ViewUtils.findView(getRootView(), R.id.layout_container);
        boolean isShowSticker = false;
        // A sticker URL shows the fans sticker, makes a debounced tap open the sticker page, and
        // drops the container's top padding to 0.
        if (!TextUtils.isEmpty(contentUserNode.stickerUrl)) {
            isShowSticker = true;

            img_fanssticker.setVisibility(View.VISIBLE);
            ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(
                    contentUserNode.stickerUrl, img_fanssticker, ImageOptions.getInstance().getIconOptions());
            img_fanssticker.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    JumpUtil.openFansSticker(getEvnetListener().getFromActivity(), String.valueOf(mBookid),
                            contentUserNode.stickerId, contentUserNode.stickerName, getCtype(), null, "1");
                    RDM.stat("event_Z247", null, ReaderApplication.getApplicationImp());
                }
            });
            resetContainerPaddingTopByStickerHeight(layout_container, true);
        } else {
            img_fanssticker.setVisibility(View.GONE);
            resetContainerPaddingTopByStickerHeight(layout_container, false);
        }

        // 自定义用户标签
        customUserMark();

        TextView fromFocusTv = (TextView) ViewUtils.findView(getRootView(), R.id.from_focus);
        fromFocusTv.setVisibility(fromFocus == 1 ? View.VISIBLE : View.GONE);
        ViewGroup.MarginLayoutParams fromFocusLp = (ViewGroup.MarginLayoutParams) fromFocusTv.getLayoutParams();
        // The from_focus label loses its 3dp top margin only when both it and the sticker are
        // shown.
        if (fromFocus == 1 && isShowSticker) {
            fromFocusLp.topMargin = 0;
        } else {
            fromFocusLp.topMargin = DensityUtil.dip2px(3);
        }
        if (fromFocus == 1) {
            RDM.stat("event_Z452", null, ReaderApplication.getApplicationImp());
        }

        setAvatarImage(user_img, contentUserNode.avatarUrl, contentUserNode.authorId, null);

        // Avatar and name taps open the author page when authorLevel is above 0 and authorId is
        // set, filling the URL with authorId, nickname and avatarUrl in that order; everyone else
        // opens the user center.
        user_mask.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (contentUserNode != null && contentUserNode.authorLevel > 0 && !TextUtils.isEmpty(contentUserNode.authorId)) {
                    String url = String.format("uniteqqreader://nativepage/authors/mainpage?authorId=%s&realname=%s&iconUrl=%s",
                            contentUserNode.authorId,
                            contentUserNode.nickname,
                            contentUserNode.avatarUrl);
                    try {
                        URLCenter.excuteURL(getEvnetListener().getFromActivity(), url, null);
                        HashMap<String, String> dataMap = new HashMap<String, String>();
                        dataMap.put("origin", "6");
                        RDM.stat("event_D139", dataMap, ReaderApplication.getApplicationImp());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    HashMap<String, String> dataMap = new HashMap<String, String>();
                    dataMap.put("origin", "3");
                    RDM.stat("event_C286", dataMap, ReaderApplication.getApplicationImp());
                    JumpUtil.openUserCenter(getEvnetListener().getFromActivity(),
                            contentUserNode.uid, contentUserNode.nickname,
                            contentUserNode.avatarUrl, null);
                }
                RDM.stat("event_C306", null, ReaderApplication.getApplicationImp());
            }
        });

        TextView usernameTv = (TextView) ViewUtils.findView(getRootView(), R.id.username);

        // Red-name users get a different color state list for the nickname.
        if (contentUserNode.isRedName) {
            usernameTv.setTextColor(ReaderApplication.getApplicationImp()
                    .getResources().getColorStateList(R.color.fans_gift_nickname_red_name_textcolor));
        } else {
            usernameTv.setTextColor(ReaderApplication.getApplicationImp()
                    .getResources().getColorStateList(R.color.usename_textcoolor_selector));
        }
        usernameTv.setText(contentUserNode.nickname);
        usernameTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (contentUserNode != null && contentUserNode.authorLevel > 0 && !TextUtils.isEmpty(contentUserNode.authorId)) {
                    String url = String.format("uniteqqreader://nativepage/authors/mainpage?authorId=%s&realname=%s&iconUrl=%s",
                            contentUserNode.authorId,
                            contentUserNode.nickname,
                            contentUserNode.avatarUrl);
                    try {
                        URLCenter.excuteURL(getEvnetListener().getFromActivity(), url, null);
                        HashMap<String, String> dataMap = new HashMap<String, String>();
                        dataMap.put("origin", "6");
                        RDM.stat("event_D139", dataMap, ReaderApplication.getApplicationImp());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    JumpUtil.openUserCenter(getEvnetListener().getFromActivity(),
                            contentUserNode.uid, contentUserNode.nickname,
                            contentUserNode.avatarUrl, null);
                }
                RDM.stat("event_C307", null, ReaderApplication.getApplicationImp());
            }
        });

        // 标题
        final TextView tv_title = (TextView) ViewUtils.findView(getRootView(), R.id.title);
        TextView content = (TextView) ViewUtils.findView(getRootView(), R.id.content);
        View title_container = ViewUtils.findView(getRootView(), R.id.title_container);
        final View iv_activity_tag = ViewUtils.findView(getRootView(), R.id.activity_tag);
        final View ll_prizeInfo_container = ViewUtils.findView(getRootView(), R.id.prizeInfo_container);
        TextView tv_description_prize_event = (TextView) ViewUtils.findView(getRootView(), R.id.tv_description_prize_event);
        // An activity comment shows the title container even without a title, plus the activity
        // tag and the prize text.
        if (mIsActivity) {
            title_container.setVisibility(View.VISIBLE);
            iv_activity_tag.setVisibility(View.VISIBLE);
            tv_description_prize_event.setText(mPrizeInfo);
            ll_prizeInfo_container.setVisibility(View.VISIBLE);
        } else {
            iv_activity_tag.setVisibility(View.GONE);
            ll_prizeInfo_container.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(mTitle)) {
            // With mIsMaxReward the title is replaced by the reward amount in red, e.g. mReward
            // 100 gives "打赏100书币"; the parsed title is not shown.
            if (mIsMaxReward) {
                StringBuilder builder = new StringBuilder();
                builder.append("打赏").append(mReward).append(
                        "书币");
                tv_title.setTextColor(ReaderApplication
                        .getApplicationImp().getResources().getColor(
                                R.color.bookclub_textreb));
                tv_title.setText(reSetTitle(builder.toString()));
            } else {
                tv_title.setTextColor(ReaderApplication
                        .getApplicationImp().getResources().getColor(
                                R.color.bookclub_textblack));
                tv_title.setText(reSetTitle(mTitle));
            }
            title_container.setVisibility(View.VISIBLE);
        }

        // The title container is hidden only when there is no title and the comment is not an
        // activity; the earlier branches keep it visible otherwise.
        if (TextUtils.isEmpty(mTitle) && !mIsActivity) {
            title_container.setVisibility(View.GONE);
        }
        content.setOnTouchListener(fixClickSpanOnTouchProblemListener);
        // Emoticon codes in the content are turned into images sized to the text.
        content.setText(EmotionHelper.parseEmotion(ReaderApplication
                        .getApplicationImp(), mContent,
                content.getTextSize()));

        final TextView tv_agree = (TextView) ViewUtils.findView(getRootView(), R.id.agree);
        final ImageView agree_tag = (ImageView) ViewUtils.findView(getRootView(), R.id.agree_tag);
        // Zero or fewer agrees show "赞" instead of a number.
        tv_agree.setText(mAgree <= 0 ? "赞" : "" + NumberFormatUtils.formatCount(mAgree));
        View agree_clicklayout = ViewUtils.findView(getRootView(), R.id.agree_clicklayout);
        agree_clicklayout.setOnClickListener(mParaiseListener);


        TextView replyCountView = (TextView) ViewUtils.findView(getRootView(), R.id.reply);
        View reply_bottom_count_rl = ViewUtils.findView(getRootView(), R.id.reply_bottom_count_rl);
        // A tap on the bottom reply counter opens the detail page; the counter shows empty text
        // for zero replies.
        reply_bottom_count_rl.setOnClickListener(mContentListener);
        // 回复数
        if (mReplycount > 0) {
            replyCountView.setText(NumberFormatUtils.formatCount(mReplycount));
        } else {
            replyCountView.setText("");
        }


        ImageView bookclub_author_comment_tag = (ImageView) ViewUtils.findView(getRootView(), R.id.bookclub_author_comment_tag);
        // authorComment 1 takes the author-comment icon; authortag 1 alone gives the plain author
        // icon.
        if (mAuthortag == 1 || mAuthorComment == 1) {
            bookclub_author_comment_tag.setVisibility(View.VISIBLE);
            if (mAuthorComment == 1) {
                bookclub_author_comment_tag.setImageResource(R.drawable.icon_author_comment_tag);
            } else {
                bookclub_author_comment_tag.setImageResource(R.drawable.bookclub_author_tag);
            }
        } else {
            bookclub_author_comment_tag.setVisibility(View.GONE);
        }
        ImageView bookclub_theselected_comment_tag = (ImageView) ViewUtils.findView(getRootView(), R.id.bookclub_theselected_comment_tag);


        // better 1 takes the selected icon; otherwise 100 or more replies gives the hot icon.
        // Example: better 0 with 120 replies shows hot, with 99 replies hides the tag.
        if (mBetter == 1 || mReplycount >= 100) {
            bookclub_theselected_comment_tag.setVisibility(View.VISIBLE);
            if (mBetter == 1) {
                bookclub_theselected_comment_tag.setImageResource(R.drawable.bookclub_theselected_comment_tag);
            } else {
                bookclub_theselected_comment_tag.setImageResource(R.drawable.icon_hot_comment_tag);
            }
        } else {
            bookclub_theselected_comment_tag.setVisibility(View.GONE);
        }

        // In other states, such as STATE_DETAILPAGE, the root is not a tap target and its
        // background is cleared. Jump bundles with function_type 4 carry the agree state:
        // REPLY_STATUS 5 for agreed, 6 for not agreed.
        if (mState != STATE_TOPPAGE && mState != STATE_REWARDMORE_CARD && mState != STATE_COMMENT_SQUARE_PAGE) {
            Bundle bundle = new Bundle();
            BookClubJump bookClubJump = new BookClubJump(bundle);

            bundle.putInt("REPLY_FROM", STATE_TOPPAGE);
            bundle.putInt("function_type", 4);
            bookClubJump.doJump(getEvnetListener());
            if (mAgreeStatus == 0) {
                bundle.putInt("REPLY_STATUS", 5);
            } else if (mAgreeStatus == -1) {
                bundle.putInt("REPLY_STATUS", 6);
            }
            bookClubJump.doJump(getEvnetListener());
            getRootView().setBackgroundDrawable(null);
        } else {
            getRootView().setOnClickListener(mContentListener);
        }

        // The icon itself also takes agree taps, on top of agree_clicklayout.
        agree_tag.setOnClickListener(mParaiseListener);

        // Status values other than 0 and -1 leave the icon and color as the layout set them.
        if (mAgreeStatus == 0) {
            if (agree_tag != null) {
                agree_tag.setImageResource(R.drawable.bookclub_agree_press);
            }
            if (tv_agree != null) {
                tv_agree.setTextColor(ReaderApplication.getApplicationImp().getResources()
                        .getColor(R.color.bookclub_textorange));
            }
        } else if (mAgreeStatus == -1) {
            if (agree_tag != null) {
                agree_tag.setImageResource(R.drawable.icon_new_agree_normal);
            }
            if (tv_agree != null) {
                tv_agree.setTextColor(ReaderApplication.getApplicationImp().getResources()
                        .getColor(R.color.text_color_c103));
            }
        }

        CommentPicsView commentPicsShowView = (CommentPicsView) ViewUtils.findView(getRootView(), R.id.comment_pics);
        // bindPics reports whether anything was bound; the view is hidden otherwise.
        commentPicsShowView.setVisibility(commentPicsShowView.bindPics(this, mPicList) ? View.VISIBLE : View.GONE);

        //小说信息
        View view_originBookInfo = ViewUtils.findView(getRootView(), R.id.ll_origin_book_info);
        if (mSimpleBookInfo == null) {
            view_originBookInfo.setVisibility(View.GONE);
        } else {
            view_originBookInfo.setVisibility(View.VISIBLE);
            // The book cover shows only when no pictures are visible; with pictures the box shows
            // just the name inside 《》.
            attachBookInfoView(mSimpleBookInfo, view_originBookInfo, commentPicsShowView.getVisibility() != View.VISIBLE);
        }

        View card_divider = ViewUtils.findView(getRootView(), R.id.card_divider);
        try {
            // The divider is hidden after either of the two card names in FindPageCardNames; any
            // exception, such as a null name, leaves its visibility unchanged.
            if (getLastCardName().equals(FindPageCardNames.HIDE_DIVIDER_CARD_NAME)
                    ||
                    getLastCardName().equals(FindPageCardNames.ALSO_HIDE_DIVIDER_CARD_NAME)) {
                if (card_divider != null) {
                    card_divider.setVisibility(View.GONE);
                }
            } else {
                if (card_divider != null) {
                    card_divider.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
        }

        // The entering page name picks the showKolLayout argument: 1 for
        // page_name_book_comment_square and discovery_comment_detail, 8 for bookclubmain; other
        // pages skip it.
        if (getBindPage() != null && getBindPage().getEnterBundle() != null) {
            String code = getBindPage().getEnterBundle().getString("KEY_JUMP_PAGENAME", "");
            if(code.equals("page_name_book_comment_square")){
                showKolLayout(1);
            }else if(code.equals("discovery_comment_detail")){
                showKolLayout(1);
            }else if(code.equals("bookclubmain")){
                showKolLayout(8);
            }
        }

        try {
            // Any exception from the reply preview or the padding change is ignored, so the rest
            // of the card still binds.
            showRelayView();
            if(mRelyLists!= null && mRelyLists.size() > 0){
                resetContainerPaddingBottomByReplyCount(layout_container, true);
            }else {
                resetContainerPaddingBottomByReplyCount(layout_container, false);
            }

        }catch (Exception e){

        }


        TopicCommentTagGroupView tag = (TopicCommentTagGroupView) ViewUtils.findView(getRootView(), R.id.topic_tag);
        // The topic tag is visible only if bindTopic accepts the bean; a null bean is passed as it
        // is.
        tag.setVisibility(tag.bindTopic(this.getEvnetListener(), mTopicCommentBean) ? View.VISIBLE : View.GONE);

        onFindPageExporeStat();
    }

    /**
     * Fills up to two preview lines from mRelyLists and hides the box when there are none; a tap
     * on the box opens the detail page. Example: three hot replies show the first two, one reply
     * shows line one and hides line two. event_C311 is sent on every call.
     */
    private void showRelayView() {
        final RelativeLayout out_reply_rl = (RelativeLayout) ViewUtils.findView(getRootView(), R.id.out_reply_rl);
        out_reply_rl.setOnClickListener(mContentListener);
        final TextView out_reply_1 = (TextView) ViewUtils.findView(getRootView(), R.id.out_reply_1);
        final TextView out_reply_2 = (TextView) ViewUtils.findView(getRootView(), R.id.out_reply_2);
        if (mRelyLists != null && mRelyLists.size() > 0) {
            out_reply_rl.setVisibility(View.VISIBLE);
            if (mRelyLists.size() >= 1) {
                CommentItem item = mRelyLists.get(0);
                out_reply_1.setVisibility(View.VISIBLE);
                showReplay(out_reply_1, item);
            } else {
                out_reply_1.setVisibility(View.GONE);
            }

            if (mRelyLists.size() >= 2) {
                CommentItem item = mRelyLists.get(1);
                out_reply_2.setVisibility(View.VISIBLE);
                showReplay(out_reply_2, item);
            } else {
                out_reply_2.setVisibility(View.GONE);
            }
        } else {
            out_reply_rl.setVisibility(View.GONE);
        }

        RDM.stat("event_C311", null, ReaderApplication.getApplicationImp());
    }

    /**
     * Builds the preview from the reply content, a span for the replier and, when repliedNick is
     * set, one for the replied user. Each span carries authorId if authorFlag is 1 and uid
     * otherwise; without originReply an empty UserNode supplies the ids.
     */
    private void showReplay(TextView replyContentView, CommentItem item) {

        if (item != null) {
            ReplyTextHelper.ReplyContentSpec reply = null;
            ReplyTextHelper.ReplyContentSpec authorRef = null;

            if (!TextUtils.isEmpty(item.user.nickname)) {
                boolean isAuthor = item.user.authorFlag == 1;
                authorRef = new ReplyTextHelper.ReplyContentSpec(item.user.nickname, isAuthor ? item.user.authorId : item.user.uid, isAuthor);
            }

            if (!TextUtils.isEmpty(item.repliedNick)) {
                UserNode replyTo = item.originReply != null ? item.originReply.getUser() : new UserNode();
                boolean isAuthor = replyTo.authorFlag == 1;
                reply = new ReplyTextHelper.ReplyContentSpec(item.repliedNick, isAuthor ? replyTo.authorId : replyTo.uid, isAuthor);
            }

            replyContentView.setText(ReplyTextHelper.buildOriginalText(getEvnetListener().getFromActivity(), item.content, authorRef, reply, replyContentView.getTextSize()));
            replyContentView.setOnTouchListener(ReplyTextHelper.getFixClickSpanTouchListener());
        }
    }

    /**
     * Any non-zero authorFlag shows the author mark and leaves the KOL layout as it was; otherwise
     * the KOL layout shows only when kolInfo is set. Errors in the KOL branch are ignored.
     */
    private void customUserMark() {
        boolean isAuthor = contentUserNode.authorFlag != 0;
        boolean isKol = !TextUtils.isEmpty(contentUserNode.kolInfo);
        LinearLayout markLayout = (LinearLayout) ViewUtils.findView(getRootView(), R.id.ll_user_mark);
        ImageView authorMarkView = (ImageView) ViewUtils.findView(markLayout, R.id.iv_author_mark);
        KOLLayout kolLayout = (KOLLayout) ViewUtils.findView(markLayout, R.id.layout_kol_mark);
        if (isAuthor) {
            authorMarkView.setVisibility(View.VISIBLE);
            authorMarkView.setImageResource(R.drawable.bookclub_comment_user_tag_author);
        } else {
            authorMarkView.setVisibility(View.GONE);
            try {
                if (isKol) {
                    kolLayout.setVisibility(View.VISIBLE);
                    kolLayout.setFromActivity(this.getEvnetListener().getFromActivity());
                    kolLayout.setData(contentUserNode.kolInfo, 0);
                } else {
                    kolLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * isShowBookInfo controls only the cover, the comic icon and the name format; the counts and
     * the tap handler are set up either way.
     */
    private void attachBookInfoView(final SimpleBookInfo bookInfo, final View viewContainer, boolean isShowBookInfo) {
        if (bookInfo != null) {
            ImageView bookCoverView = (ImageView) viewContainer.findViewById(R.id.iv_book_cover);

            TextView bookNameView = (TextView) viewContainer.findViewById(R.id.tv_book_name);

            TextView btvCommentTag = (TextView) viewContainer.findViewById(R.id.tv_book_comment_tag);
            TextView btvCommentNum = (TextView) viewContainer.findViewById(R.id.tv_book_comment_num);
            TextView btvFansTag = (TextView) viewContainer.findViewById(R.id.tv_book_fans_tag);
            TextView btvFansNum = (TextView) viewContainer.findViewById(R.id.tv_book_fans_num);
            TextView btvRankTag = (TextView) viewContainer.findViewById(R.id.tv_book_rank_tag);
            TextView btvRankNum = (TextView) viewContainer.findViewById(R.id.tv_book_rank_num);
            ImageView comicBkTypeIcon = (ImageView) viewContainer.findViewById(R.id.comment_book_type_icon);
            RelativeLayout rlOriginBookInfo = (RelativeLayout) viewContainer.findViewById(R.id.rl_origin_book_info);

            if (isShowBookInfo) {
                bookCoverView.setVisibility(View.VISIBLE);
                String bookCoverUrl;
                if (TextUtils.isEmpty(bookInfo.getCoverUrl())) {
                    // Without a cover URL, one is derived from the book id and type through
                    // getCoverUrlById.
                    bookCoverUrl = getCoverUrlById(bookInfo.getBookId(), bookInfo.getBookType());
                } else {
                    bookCoverUrl = bookInfo.getCoverUrl();
                }
                ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(bookCoverUrl, bookCoverView, ImageOptions.getInstance().getCoverOptions());
                // Type 3 shows the comic icon, the same type that getCoverUrlById maps to a comic
                // cover.
                if (bookInfo.getBookType() == 3) {
                    comicBkTypeIcon.setImageResource(R.drawable.comic_book_icon);
                    comicBkTypeIcon.setVisibility(View.VISIBLE);
                } else {
                    comicBkTypeIcon.setVisibility(View.GONE);
                }
                bookNameView.setText(bookInfo.getBookName());
            } else {
                bookCoverView.setVisibility(View.GONE);
                comicBkTypeIcon.setVisibility(View.GONE);
                bookNameView.setText("《" + bookInfo.getBookName() + "》");
            }

            //书评
            if (bookInfo.getCommentCount() == -1) {
                // A count of -1 means no value: the comment tag text is emptied and the number
                // hidden, while fans and rank below hide both label and number.
                btvCommentTag.setText("");
                btvCommentNum.setVisibility(View.GONE);
            } else {
                btvCommentTag.setText("书评");
                btvCommentNum.setVisibility(View.VISIBLE);
                btvCommentNum.setText(NumberFormatUtils.formatCount(bookInfo.getCommentCount()));
            }

            if (bookInfo.getFansCount() == -1) {
                btvFansTag.setVisibility(View.GONE);
                btvFansNum.setVisibility(View.GONE);
            } else {
                btvFansTag.setVisibility(View.VISIBLE);
                btvFansNum.setVisibility(View.VISIBLE);
                btvFansNum.setText(NumberFormatUtils.formatCount(bookInfo.getFansCount()));
            }

            //排行
            if (bookInfo.getRankNum() == -1) {
                btvRankTag.setVisibility(View.GONE);
                btvRankNum.setVisibility(View.GONE);
            } else {
                btvRankTag.setVisibility(View.VISIBLE);
                btvRankNum.setVisibility(View.VISIBLE);
                btvRankNum.setText(NumberFormatUtils.formatCount(bookInfo.getRankNum()));
            }

            // The jump URL runs only when URLCenter recognises it as a QURL; the stats are sent
            // either way.
            viewContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String menuUrl = bookInfo.getJumpUrl();
                    if (URLCenter.isMatchQURL(menuUrl)) {
                        try {
                            URLCenter.excuteURL(getEvnetListener().getFromActivity(), menuUrl);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (mState == STATE_COMMENT_SQUARE_PAGE) {
                        RDM.stat("event_Z187", null, ReaderApplication.getApplicationImp());
                    }
                    RDM.stat("event_C308", null, ReaderApplication.getApplicationImp());

                }
            });
        }

    }

    /**
     * Uses the comment id as the signal, the same value given to setCardId.
     */
    @Override
    public String getSignal() {
        return mId;
    }

    /**
     * Types 1, 2 and 3 use the book, audio (size 150) and comic (41 by 54 dp converted to pixels)
     * cover helpers; any other type returns an empty string.
     */
    private String getCoverUrlById(long bid, int bookType) {
        String coverUrl = "";
        switch (bookType) {
            case 1:
                coverUrl = DensityUtil.getBookCoverUrl(bid);
                break;
            case 2:
                coverUrl = DensityUtil.getAudioCoverUrl(bid, false, 150);
                break;
            case 3:
                coverUrl = DensityUtil.getComicCoverUrl(bid, DensityUtil.dip2px(41f), DensityUtil.dip2px(54f));
                break;
        }
        return coverUrl;
    }
}
