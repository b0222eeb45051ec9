/*
 * Renders one fans-club comment as a card on a native page. parseData copies a server JSON object
 * into the card's fields, and attachView later reads those fields to fill the card layout and
 * attach its click handlers, so parseData must run before attachView. A tap on the agree area
 * passes a login check and then reaches doAgreeOnMainThread, which updates the count and colours
 * at once and sends a praise request. A failed request posts doUnAgreeOnMainThread to the main
 * thread to undo that change, and both methods guard mAgree and mAgreeStatus with the same lock
 * object. Taps on the card or its reply area open the comment detail page, and show and click
 * events are reported through RDM.
 */
package com.qq.reader.module.sns.fansclub.cards;

import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptions;
import com.qq.reader.common.emotion.EmotionHelper;
import com.qq.reader.common.login.LoginCallback;
import com.qq.reader.common.login.model.LoginUser;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.protocol.ParaiseTask;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.common.utils.NumberFormatUtils;
import com.qq.reader.common.utils.TimeFormatUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.widget.ReaderRatingBar;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.bookstore.qnative.item.UserNode;
import com.qq.reader.module.bookstore.qnative.item.CommentReplyItem;
import com.qq.reader.module.bookstore.qnative.listener.DebouncedClickListener;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.bookstore.qnative.view.CommentPicsView;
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

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends BaseCommentCard and uses inherited helpers such as getRootView, getCtype,
 * getEvnetListener, isLogin, getLoginUser and the KOL layout helpers.
 */
public class FansClubTopicCard extends BaseCommentCard {

    /**
     * Loaded once, when the class is first initialised, so the application instance must already
     * exist by then. attachView passes it to the rating bar as the text for each score.
     */
    public static final String[] mRatingTextArray = ReaderApplication
            .getApplicationImp().getResources()
            .getStringArray(R.array.rating_score_intro);

    /**
     * Author of the comment, built from the "user" JSON object. attachView and the click handlers
     * read its sticker, avatar, nickname and level fields without a null check, so parseData must
     * have run first.
     */
    public UserNode contentUserNode;
    /**
     * Agree count from the server. A local agree raises it by one and a rollback lowers it by one,
     * and any value of 0 or less is shown as a fixed placeholder label instead of a number.
     */
    public int mAgree;
    public int mAuthorComment;
    public int mAuthortag;
    public int mBetter;
    public long mBookid;
    public CharSequence mContent;
    /**
     * Set on the content text view in attachView so that clickable spans in the parsed content
     * react to taps.
     */
    private final View.OnTouchListener fixClickSpanOnTouchProblemListener = ReplyTextHelper.getFixClickSpanTouchListener();
    public String mId;
    public String mPrizeInfo;
    public int mReplycount;
    public int mReward;
    public float mScore;
    public String mScore_intro;
    public SimpleBookInfo mSimpleBookInfo;
    public int mStatus;
    public String mTitle;
    /**
     * Zero-length array used only as the monitor for doAgreeOnMainThread and
     * doUnAgreeOnMainThread, so the two never change the count and status at the same time.
     */
    private byte[] lock;
    /**
     * Copy-on-write list of pictures. parseData clears it at the start of each parse and refills
     * it from inline content or from "imgurls".
     */
    public List<CommentPicsView.CommentPic> mPicList;
    /**
     * 0 marks the comment as agreed by the current user and -1 as not agreed. It starts at -1 and
     * is replaced by the "agreestatus" field; attachView styles only these two values and leaves
     * the icon alone for any other.
     */
    public int mAgreeStatus;
    public long mcreatetime;
    public long mlastreplytime;
    public int mtype;
    public int subtype;
    public boolean mIsReward;
    /**
     * True when the server sends isActivity equal to 1. It shows the activity tag, keeps the title
     * row visible and adds an extra stat event when the detail page opens.
     */
    public boolean mIsActivity;
    private Animation mAgreeAnimaiton;
    private Animation mUnAgreeAnimaiton;
    private View.OnClickListener mContentListener;
    private View.OnClickListener mParaiseListener;
    /**
     * Topic taken from the first "aggtopiclist" entry. It is used in attachView only when
     * mForceTopicBean is null.
     */
    public TopicCommentBean mTopicCommentBean;
    public TopicCommentBean mForceTopicBean;

    /**
     * Sets default state, loads the two agree animations once per card, and builds the two click
     * listeners that attachView attaches later.
     */
    public FansClubTopicCard(NativePage nativepage, String type, int index) {
        super(nativepage, type, index);

        lock = new byte[0];
        mPicList = new CopyOnWriteArrayList<>();
        mAgreeStatus = -1;
        mIsReward = false;
        mIsActivity = false;
        mAgreeAnimaiton = AnimationUtils.loadAnimation(ReaderApplication.getApplicationImp(), R.anim.agreescale_out);
        mUnAgreeAnimaiton = AnimationUtils.loadAnimation(ReaderApplication.getApplicationImp(), R.anim.hasagree_shake);
        mContentListener = new View.OnClickListener() {

            public void onClick(View view) {
                // An empty mId means the comment has no server id yet, so a toast from a resource
                // string is shown instead of opening the detail page.
                if (mId != null && mId.length() > 0) {
                    if(mIsActivity){
                        RDM.stat("event_E7", null, ReaderApplication.getApplicationImp());
                    }
                    // flag becomes true only when the tap came from the reply area and the comment
                    // has at least one reply. A tap on the card root always passes false.
                    int ctype = getCtype();
                    boolean flag = false;
                    if (view.getId() == R.id.reply_clicklayout)
                        flag = mReplycount > 0;
                    // Opens the detail page with request code 20100 so the hosting activity can
                    // recognise the result when it returns.
                    JumpUtil.goToCommentDetail(getEvnetListener().getFromActivity(), mBookid, mId, ctype, contentUserNode.uid, 2, 20, flag, 0, (new JumpActivityParameter()).setRequestCode(20100));
                } else {
                    ReaderToast.makeText(ReaderApplication.getApplicationImp(), ReaderApplication.getApplicationImp().getResources().getString(R.string.comment_sending), Toast.LENGTH_SHORT).show();
                }
                // The click stat is sent in both branches, including when no id is set.
                doStatClick();
            }
        };
        mParaiseListener = new View.OnClickListener() {

            public void onClick(View view) {
                // When logged out, the agree is deferred: the login-next-task callback runs it
                // only for login state 1, and any other state drops the tap.
                if (!isLogin()) {
                    if (getEvnetListener() != null) {
                        ReaderBaseActivity readerbaseactivity = (ReaderBaseActivity) getEvnetListener().getFromActivity();
                        if (readerbaseactivity != null) {
                            readerbaseactivity.setLoginNextTask(new LoginCallback() {

                                @Override
                                public void onLoginResult(int loginState) {
                                    switch (loginState) {
                                        default:
                                            break;

                                        case 1: // '\001'
                                            doAgreeOnMainThread();
                                            break;
                                    }
                                }
                            });
                            readerbaseactivity.startLogin();
                        }
                    }
                } else {
                    // Already logged in, so the agree runs straight away.
                    doAgreeOnMainThread();
                }
            }
        };

    }

    /**
     * Handles an agree tap. If the comment is already agreed (status 0), it only plays the shake
     * animation and keeps the orange colour; no request is sent. Otherwise it sets status 0,
     * raises the count, shows the agree popup, colours the text and queues a ParaiseTask for
     * mBookid, mId and the ctype. Example: mAgree 4 becomes 5 and the label shows the formatted 5.
     */
    public void doAgreeOnMainThread() {
        synchronized (lock) {
            TextView textview = (TextView) ViewUtils.findView(getRootView(), R.id.agree);
            final ImageView agreeTag = (ImageView) ViewUtils.findView(getRootView(), R.id.agree_tag);
            View agreeClickArea = ViewUtils.findView(getRootView(), R.id.agree_clicklayout);
            // The stat is recorded before the id check, so taps on comments without an id are
            // counted as well.
            RDM.stat("event_C177", null, ReaderApplication.getApplicationImp());
            // Without an id, no state or view changes.
            if (TextUtils.isEmpty(mId)) {
                return;
            }
            if (mAgreeStatus == 0) {
                if (agreeTag != null) {
                    agreeTag.startAnimation(mUnAgreeAnimaiton);
                    // This listener disables the icon while it shakes and enables it again when
                    // the animation ends.
                    mUnAgreeAnimaiton.setAnimationListener(new Animation.AnimationListener() {

                        public void onAnimationEnd(Animation animation) {
                            agreeTag.setClickable(true);
                        }

                        public void onAnimationRepeat(Animation animation) {

                        }

                        public void onAnimationStart(Animation animation) {
                            agreeTag.setClickable(false);
                        }


                    });
                }
                if (textview != null) {
                    textview.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.bookclub_textorange));
                }
            } else {
                // The status is set before the request is sent, so a second tap while the request
                // is pending takes the shake branch instead of sending another request.
                mAgreeStatus = 0;
                if (textview != null) {
                    // The count is raised only when the agree text view exists, so the number and
                    // the label change together.
                    mAgree++;
                    
                    textview.setText(mAgree <= 0 ? "\u8D5E" : (new StringBuilder()).append("").append(NumberFormatUtils.formatCount(mAgree)));
                }
                if (agreeTag != null) {
                    AgreePopupWindow.showNormal(getEvnetListener().getFromActivity(), agreeTag, agreeClickArea, R.drawable.bookclub_agree_press, true);
                }
                if (textview != null) {
                    textview.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.bookclub_textorange));
                }
                // The task runs through the shared TaskScheduler. Its callbacks may arrive off the
                // main thread, so each rollback is posted to a Handler on the main looper before
                // views are touched.
                TaskScheduler.getInstance().addTask(new ParaiseTask(new ProtocolTaskListener() {

                    public void onConnectionError(ReaderProtocolTask readerprotocoltask, Exception exception) {
                        Logger.d("TPush", (new StringBuilder()).append("onConnectionError ").append(exception).toString());
                        (new Handler(Looper.getMainLooper())).post(new Runnable() {

                            public void run() {
                                doUnAgreeOnMainThread();
                            }
                        });
                    }

                    public void onConnectionRecieveData(ReaderProtocolTask readerprotocoltask, String response, long time) {
                        try {
                            JSONObject jsonobject = new JSONObject(response);
                            if (jsonobject != null) {
                                int code = jsonobject.optInt("code");
                                // Response codes 0 and 1 both keep the agree; any other code rolls
                                // it back. A body that is not valid JSON only prints the stack
                                // trace and keeps the agreed state.
                                if (code != 0 && code != 1)
                                    (new Handler(Looper.getMainLooper())).post(new Runnable() {

                                        public void run() {
                                            doUnAgreeOnMainThread();
                                        }
                                    });
                            }
                        } catch (JSONException jsonexception) {
                            jsonexception.printStackTrace();
                        }
                    }


                }, mBookid, mId, getCtype()));
            }
        }
    }

    /**
     * Undoes a failed agree. It shows a fixed toast, then, if the id is set, lowers the count by
     * one when status is 0 and the count is positive, restores the normal icon and grey text, and
     * sets status to -1. Example: mAgree 1 becomes 0 and the label changes to the placeholder.
     */
    public void doUnAgreeOnMainThread() {
        
        synchronized (lock) {
            // The toast is shown before the id check, so it appears even when nothing is rolled
            // back.
            ReaderToast.makeText(ReaderApplication.getApplicationImp(), "\u70B9\u8D5E\u5931\u8D25", Toast.LENGTH_SHORT).show();
            if (TextUtils.isEmpty(mId)) {
                return;
            }
            TextView textview = (TextView) ViewUtils.findView(getRootView(), R.id.agree);
            if (mAgreeStatus == 0 && textview != null && mAgree > 0) {
                mAgree--;
                textview.setText(mAgree <= 0 ? "\u8D5E" : (new StringBuilder()).append("").append(NumberFormatUtils.formatCount(mAgree)));
            }
            ImageView imageview = (ImageView) ViewUtils.findView(getRootView(), R.id.agree_tag);
            if (imageview != null) {
                imageview.setImageResource(R.drawable.icon_new_agree_normal);
            }
            if (textview != null) {
                textview.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.text_color_c103));
            }
            // Resetting to -1 lets the next tap send a fresh praise request instead of taking the
            // shake branch.
            mAgreeStatus = -1;
        }
    }
    
    @Override
    public int getResLayoutId() {
        return R.layout.fansclubtopic_layout;
    }

    public String getCommentId() {
        return mId;
    }

    /**
     * Raises mReplycount by one only when the reply text view exists, then shows the formatted
     * number. Unlike attachView, it never shows an empty label.
     */
    public void addReplyCount() {
        TextView textview = (TextView) ViewUtils.findView(getRootView(), R.id.reply);
        if (textview != null) {
            mReplycount++;
            textview.setText(NumberFormatUtils.formatCount(mReplycount));
        }
    }

    /**
     * Raises mAgree by one and shows the plain formatted number, with no placeholder check and no
     * change to mAgreeStatus or the colours.
     */
    public void addAgreeCount() {
        TextView textview = (TextView) ViewUtils.findView(getRootView(), R.id.agree);
        if (textview != null) {
            mAgree++;
            textview.setText(NumberFormatUtils.formatCount(mAgree));
        }
    }

    /**
     * Fills every field from one comment object and returns true on every path. Keys that are
     * missing fall back to the optX defaults, which are 0, 0L or an empty string.
     */
    @Override
    protected boolean parseData(JSONObject jsonobject) {
        this.contentUserNode = new UserNode(jsonobject.optJSONObject("user"));

        mtype = jsonobject.optInt("type");
        subtype = jsonobject.optInt("subtype");

        mTitle = jsonobject.optString("title");
        try {
            // Reduces HTML markup and entities in the title to plain text. If that throws, the raw
            // title is kept.
            mTitle = Html.fromHtml(mTitle).toString();
        } catch (Exception e) {
        }

        String disposeString = ReplyTextHelper.processContent(jsonobject.optString("content"));
        // Plain HTML rendering is stored first so that mContent still has a value if the
        // picture-aware parse below throws.
        mContent = Html.fromHtml(disposeString);
        try {
            // The list is cleared before parsing so a repeated parse does not add the same
            // pictures twice. The parser appends any inline pictures it finds in the content.
            mPicList.clear();
            mContent = CommentTextParser.parseCommentWithPics(disposeString, new CommentTextParser.TopicClickCallback() {
                @Override
                public void onTopicClick(String tag, String topicScheme) {
                    try {
                        // A tap on a topic link opens its scheme with origin value 2 appended.
                        URLCenter.excuteURL(getEvnetListener().getFromActivity(), TopicTextHelper.appendFromOrigin(topicScheme, 2));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, mPicList);
        } catch (Exception e) {
        }

        // "imgurls" is read only when the content held no inline pictures, so pictures from the
        // two sources are never combined.
        if (mPicList.isEmpty()) {
            JSONArray  jsonarray = jsonobject.optJSONArray("imgurls");
            if (jsonarray != null && jsonarray.length() > 0) {
                for (int i = 0; i < jsonarray.length(); i++) {
                    CommentPicsView.CommentPic commentpic = new CommentPicsView.CommentPic();
                    commentpic.parse(jsonarray.optJSONObject(i));
                    mPicList.add(commentpic);
                }

            }
        }
        mBetter = jsonobject.optInt("better");
        mAuthortag = jsonobject.optInt("authortag");
        mAuthorComment = jsonobject.optInt("authorComment");
        mAgree = jsonobject.optInt("agree");
        mReplycount = jsonobject.optInt("replycount");
        mId = jsonobject.optString("commentid");
        mBookid = jsonobject.optLong("bid");
        mcreatetime = jsonobject.optLong("createtime");
        mlastreplytime = jsonobject.optLong("lastreplytime");
        mStatus = jsonobject.optInt("status");
        mAgreeStatus = jsonobject.optInt("agreestatus");
        // mIsReward is true only for a positive reward. An absent key resets both the flag and the
        // amount to their off values.
        if (jsonobject.has("reward")) {
            mReward = jsonobject.optInt("reward");
            if (mReward > 0) {
                mIsReward = true;
            } else {
                mIsReward = false;
            }
        } else {
            mIsReward = false;
            mReward = 0;
        }
        // The card id is the comment id, which getSignal also returns.
        setCardId(mId);
        // A missing scoreInfo sets -1, which hides the rating bar in attachView. A score string
        // that fails to parse is logged and leaves mScore unchanged. Example: "4.5" gives 4.5,
        // which shows the bar.
        JSONObject scoreInfo = jsonobject.optJSONObject("scoreInfo");
        if (scoreInfo != null) {
            try {
                mScore = Float.valueOf(scoreInfo.optString("score", "0")).floatValue();
            } catch (Exception exception) {
                Logger.e("BookClubTopicCard", exception.getMessage());
            }
            mScore_intro = scoreInfo.optString("intro");
        } else {
            mScore = -1F;
        }
        JSONObject bookJson = jsonobject.optJSONObject("book");
        if (bookJson != null) {
            // The "book" object is mapped with Gson straight onto SimpleBookInfo.
            mSimpleBookInfo = new Gson().fromJson(bookJson.toString(), SimpleBookInfo.class);
        }
        
        // Updated only when the key is present; otherwise the earlier value stays. The same holds
        // for prizeInfo below.
        if(jsonobject.has("isActivity")){
            if (jsonobject.optInt("isActivity")==1) {
                mIsActivity = true;
            } else {
                mIsActivity = false;
            }
        }
        if(jsonobject.has("prizeInfo")){
            mPrizeInfo = jsonobject.optString("prizeInfo");
        }
        
        // Only the first topic is used. An empty name in that entry leaves mTopicCommentBean as it
        // was, while a missing or empty array clears it.
        JSONArray topicArray = jsonobject.optJSONArray("aggtopiclist");
        if (topicArray != null && topicArray.length() > 0) {
            JSONObject jsonObject = topicArray.optJSONObject(0);
            if (jsonObject != null) {
                String topicTitle = jsonObject.optString("aggtopicName");
                long topicAggId = jsonObject.optLong("id");
                if (!TextUtils.isEmpty(topicTitle)) {
                    mTopicCommentBean = new TopicCommentBean(topicTitle, topicAggId);
                }
            }
        } else {
            mTopicCommentBean = null;
        }

        // KOL data is parsed last, just before returning true.
        parseKols(jsonobject);
        return true;
    }

    /**
     * Builds a reply item from the given values, the current time and the nickname of the
     * logged-in user, then raises the visible reply count through addReplyCount.
     */
    public void addFakeReply(String content, String title, String replyId, String replyUserName, String replyToId, int replyType) {
        CommentReplyItem commentreplyitem = new CommentReplyItem();
        commentreplyitem.user = new com.qq.reader.module.bookstore.qnative.item.UserNode();
        LoginUser loginuser = getLoginUser();
        commentreplyitem.content = content;
        commentreplyitem.createTime = System.currentTimeMillis();
        commentreplyitem.user.nickname = loginuser.getNickName();
        commentreplyitem.replyId = replyId;
        commentreplyitem.replyToId = replyToId;
        commentreplyitem.replyType = replyType;
        addReplyCount();
    }


    /**
     * When a sticker is shown, the top padding becomes 0 so the sticker background reaches the top
     * edge. Otherwise the standard comment top padding is applied. Left, right and bottom padding
     * are kept.
     */
    private void resetContainerPaddingTopByStickerHeight(View layoutContainer, boolean isTopEnabled) {
        if (null != layoutContainer) {
            if (isTopEnabled) {
                layoutContainer.setPadding(layoutContainer.getPaddingLeft(), 0, layoutContainer.getPaddingRight(), layoutContainer.getPaddingBottom());
            } else {
                layoutContainer.setPadding(layoutContainer.getPaddingLeft(), ReaderApplication.getApplicationImp().getResources().getDimensionPixelOffset(R.dimen.comment_layout_padding_top), layoutContainer.getPaddingRight(), layoutContainer.getPaddingBottom());
            }
        }
    }

    /**
     * Binds the parsed fields to the card layout and attaches all click handlers. Most views are
     * looked up and used without null checks, so the layout must contain every id used here.
     */
    @Override
    public void attachView() {

        //头像区域
        UserCircleImageView avatarImage = (UserCircleImageView) ViewUtils.findView(getRootView(), R.id.avatar_img);
        ImageView maskAvatar = (ImageView) ViewUtils.findView(getRootView(), R.id.avatar_img_mask);

        //用户贴纸
        ImageView imgFansSticker = (ImageView) ViewUtils.findView(getRootView(), R.id.img_fans_sticker);
        View layoutContainer = ViewUtils.findView(getRootView(), R.id.layout_container);
        TextView topicTagView = (TextView)ViewUtils.findView(getRootView(), R.id.activity_tag);
        // With a sticker URL, the sticker image is shown. Tapping it opens the sticker page with
        // the book id, the sticker id and name, the ctype and the value "1".
        if (!android.text.TextUtils.isEmpty(contentUserNode.stickerUrl)) {
            imgFansSticker.setVisibility(View.VISIBLE);
            ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(contentUserNode.stickerUrl, imgFansSticker, ImageOptions.getInstance().getIconOptions());
            imgFansSticker.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    JumpUtil.openFansSticker(getEvnetListener().getFromActivity(),String.valueOf(mBookid), contentUserNode.stickerId, contentUserNode.stickerName, getCtype(), null, "1");
                    RDM.stat("event_Z247", null, ReaderApplication.getApplicationImp());
                }
            });

            // 适配顶部粉丝贴纸背景图
            resetContainerPaddingTopByStickerHeight(layoutContainer, true);
        } else {
            imgFansSticker.setVisibility(View.GONE);

            // 适配顶部粉丝贴纸背景图
            resetContainerPaddingTopByStickerHeight(layoutContainer, false);
        }

        // User marks are set before the avatar and nickname.
        customUserMark();

        setAvatarImage(avatarImage, contentUserNode.avatarUrl, contentUserNode.authorId, null);
        maskAvatar.setOnClickListener(new android.view.View.OnClickListener() {

            public void onClick(View view) {
                // Users with userType above 0 and an author id open the author home page URL built
                // from the author id, nickname and avatar, logged with origin 6. All other users
                // open the user center, logged with origin 3.
                if (contentUserNode != null && contentUserNode.userType > 0 && !TextUtils.isEmpty(contentUserNode.authorId)) {
                    String s = String.format("uniteqqreader://nativepage/authors/mainpage?authorId=%s&realname=%s&iconUrl=%s", new Object[]{
                        contentUserNode.authorId, contentUserNode.nickname, contentUserNode.avatarUrl
                    });
                    try {
                        URLCenter.excuteURL(getEvnetListener().getFromActivity(), s, null);
                        HashMap<String, String> hashmap = new HashMap<String, String>();
                        hashmap.put("origin", "6");
                        RDM.stat("event_D139", hashmap, ReaderApplication.getApplicationImp());
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                } else {
                    HashMap<String, String> hashmap1 = new HashMap<String, String>();
                    hashmap1.put("origin", "3");
                    RDM.stat("event_C286", hashmap1, ReaderApplication.getApplicationImp());
                    JumpUtil.openUserCenter(getEvnetListener().getFromActivity(), contentUserNode.uid, contentUserNode.nickname, contentUserNode.avatarUrl,  null);
                }
                // Sent on every avatar tap, whichever branch ran.
                RDM.stat("event_Z282", null, ReaderApplication.getApplicationImp());
            }
        });

        TextView nicknameTextView = (TextView) ViewUtils.findView(getRootView(), R.id.username);
        // A red-name user gets the red nickname colour list; everyone else gets the default
        // selector.
        if (contentUserNode.isRedName) {
            nicknameTextView.setTextColor(ReaderApplication.getApplicationImp().getResources().getColorStateList(R.color.fans_gift_nickname_red_name_textcolor));
        } else {
            nicknameTextView.setTextColor(ReaderApplication.getApplicationImp().getResources().getColorStateList(R.color.usename_textcoolor_selector));
        }
        nicknameTextView.setText(contentUserNode.nickname);
        // Uses the same routing as the avatar mask, but without the stat events.
        nicknameTextView.setOnClickListener(new android.view.View.OnClickListener() {

            public void onClick(View view) {
                if (contentUserNode != null && contentUserNode.userType > 0 && !android.text.TextUtils.isEmpty(contentUserNode.authorId)) {
                    String url = String.format("uniteqqreader://nativepage/authors/mainpage?authorId=%s&realname=%s&iconUrl=%s", new Object[]{
                        contentUserNode.authorId, contentUserNode.nickname, contentUserNode.avatarUrl
                    });
                    try {
                        URLCenter.excuteURL(getEvnetListener().getFromActivity(), url, null);
                        HashMap<String, String> hashmap = new HashMap<String, String>();
                        hashmap.put("origin", "6");
                        RDM.stat("event_D139", hashmap, ReaderApplication.getApplicationImp());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    JumpUtil.openUserCenter(getEvnetListener().getFromActivity(), contentUserNode.uid, contentUserNode.nickname, contentUserNode.avatarUrl,  null);
                }
            }

        });

        if(mIsActivity){
            topicTagView.setVisibility(View.VISIBLE);
        }else{
            topicTagView.setVisibility(View.GONE);
        }
        // The prize row is shown whenever mPrizeInfo is not null, including when it is an empty
        // string.
        if(mPrizeInfo!=null){
            View rewardContainer = ViewUtils.findView(getRootView(), R.id.reward_container);
            TextView rewardTextView = (TextView) ViewUtils.findView(getRootView(), R.id.tv_description_prize_event);
            rewardContainer.setVisibility(View.VISIBLE);
            rewardTextView.setText(mPrizeInfo);
        } else {
            View rewardContainer = ViewUtils.findView(getRootView(), R.id.reward_container);
            rewardContainer.setVisibility(View.GONE);
        }
        TextView publishtimeTextView = (TextView) ViewUtils.findView(getRootView(), R.id.publishtime);
        // The last reply time is preferred; the creation time is shown only when no reply time is
        // above 0.
        if (mlastreplytime > 0L) {
            publishtimeTextView.setText(TimeFormatUtils.formatTime(mlastreplytime));
        } else {
            publishtimeTextView.setText(TimeFormatUtils.formatTime(mcreatetime));
        }
        TextView titleTextView = (TextView) ViewUtils.findView(getRootView(), R.id.title);
        TextView contentTextView = (TextView) ViewUtils.findView(getRootView(), R.id.content);
        View title_container = ViewUtils.findView(getRootView(), R.id.title_container);
        // The title text is set only when it is not empty; otherwise the text view is left
        // untouched.
        if (!TextUtils.isEmpty(mTitle)) {
            titleTextView.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.bookclub_textblack));
            titleTextView.setText(mTitle);
        }
        contentTextView.setOnTouchListener(fixClickSpanOnTouchProblemListener);
        // Emotion codes in the content are replaced with images sized to the text size of the
        // content view.
        contentTextView.setText(EmotionHelper.parseEmotion(ReaderApplication.getApplicationImp(), mContent, contentTextView.getTextSize()));
        TextView agreeCountView = (TextView) ViewUtils.findView(getRootView(), R.id.agree);
        ImageView agreeTagImage = (ImageView) ViewUtils.findView(getRootView(), R.id.agree_tag);
        agreeCountView.setText(mAgree <= 0 ? "\u8D5E" : (new StringBuilder()).append("").append(NumberFormatUtils.formatCount(mAgree)));
        View agreeClickArea = ViewUtils.findView(getRootView(), R.id.agree_clicklayout);
        View replyClickArea = ViewUtils.findView(getRootView(), R.id.reply_clicklayout);
        // The reply area and the card root (below) share mContentListener, but only a tap on the
        // reply area can pass a true reply flag.
        agreeClickArea.setOnClickListener(mParaiseListener);
        replyClickArea.setOnClickListener(mContentListener);
        TextView replyCountView = (TextView) ViewUtils.findView(getRootView(), R.id.reply);
        // With zero replies the label is empty rather than showing 0.
        if (mReplycount > 0) {
            replyCountView.setText(NumberFormatUtils.formatCount(mReplycount));
        } else {
            replyCountView.setText("");
        }
        ImageView authorCommentTagView = (ImageView) ViewUtils.findView(getRootView(), R.id.bookclub_author_comment_tag);
        // The author-comment icon wins when both flags are 1.
        if (mAuthortag == 1 || mAuthorComment == 1) {
            authorCommentTagView.setVisibility(View.VISIBLE);
            if (mAuthorComment == 1) {
                authorCommentTagView.setImageResource(R.drawable.icon_author_comment_tag);
            } else {
                authorCommentTagView.setImageResource(R.drawable.bookclub_author_tag);
            }
        } else {
            authorCommentTagView.setVisibility(View.GONE);
        }
        
        ImageView selectedCommentTagView = (ImageView) ViewUtils.findView(getRootView(), R.id.bookclub_theselected_comment_tag);
        // Example: mBetter 0 with 150 replies shows the hot tag, while mBetter 1 always shows the
        // selected tag.
        if (mBetter == 1 || mReplycount >= 100) {
            selectedCommentTagView.setVisibility(View.VISIBLE);
            if (mBetter == 1) {
                selectedCommentTagView.setImageResource(R.drawable.bookclub_theselected_comment_tag);
            } else {
                selectedCommentTagView.setImageResource(R.drawable.icon_hot_comment_tag);
            }
        } else {
            selectedCommentTagView.setVisibility(View.GONE);
        }

        getRootView().setOnClickListener(mContentListener);
        // Any status other than 0 or -1 leaves the icon and colour as they already are.
        if (mAgreeStatus == 0) {
            if (agreeTagImage != null) {
                agreeTagImage.setImageResource(R.drawable.bookclub_agree_press);
            }
            if (agreeCountView != null) {
                agreeCountView.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.bookclub_textorange));
            }
        } else if (mAgreeStatus == -1) {
            if (agreeTagImage != null) {
                agreeTagImage.setImageResource(R.drawable.icon_new_agree_normal);
            }
            if (agreeCountView != null) {
                agreeCountView.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.text_color_c103));
            }
        }
        
        ImageView titleTag = (ImageView) ViewUtils.findView(getRootView(), R.id.title_tag);
        if (mIsReward) {
            titleTag.setVisibility(View.VISIBLE);
        } else {
            titleTag.setVisibility(View.GONE);
        }
        // The title row is hidden only when there is no title and the comment is not an activity,
        // because the activity tag sits in that row.
        if (TextUtils.isEmpty(mTitle) && !mIsActivity) {
            title_container.setVisibility(View.GONE);
        } else {
            title_container.setVisibility(View.VISIBLE);
        }
        CommentPicsView commentPicsView = (CommentPicsView) ViewUtils.findView(getRootView(), R.id.comment_pics);
        // The pictures view is hidden when bindPics returns false.
        commentPicsView.setVisibility(commentPicsView.bindPics(this, mPicList) ? View.VISIBLE : View.GONE);


        View ratingBarContainer = ViewUtils.findView(getRootView(), R.id.rating_container);
        // Scores below 1 hide the rating, including the -1 set when scoreInfo is missing. Example:
        // 0.5 is hidden and 3.0 is shown.
        if (mScore < 1.0F) {
            ratingBarContainer.setVisibility(View.GONE);
        } else {
            ratingBarContainer.setVisibility(View.VISIBLE);
            ReaderRatingBar ratingBar = (ReaderRatingBar) ViewUtils.findView(getRootView(), R.id.bookclub_ratingbar);
            TextView ratingView = (TextView) ViewUtils.findView(getRootView(), R.id.bookclub_ratingbar_text);
            ratingBar.setRatingText(ratingView, mRatingTextArray);
            ratingBar.setRating(mScore);
        }

        ViewUtils.findView(getRootView(), R.id.titlediver);
        ViewUtils.findView(getRootView(), R.id.card_divider).setVisibility(View.VISIBLE);
        // The KOL layout mode comes from the page extras: "fansclub_feed" gives 3 and
        // "fansclub_hot" gives 4. Any other name, a missing name or missing extras hide it.
        if ((getBindPage() == null) || (getBindPage().getExtraBundle() == null)) {
            hideKollayout();
        } else {

            String jsonString = getBindPage().getExtraBundle().getString("KEY_JUMP_PAGENAME");
            if (!TextUtils.isEmpty(jsonString)) {
                if (jsonString.equals("fansclub_feed")) {
                    showKolLayout(3);
                } else if (jsonString.equals("fansclub_hot")) {
                    showKolLayout(4);
                } else {
                    hideKollayout();
                }
            } else {
                hideKollayout();
            }
        }

        TopicCommentTagGroupView topicCommentTagView = (TopicCommentTagGroupView) ViewUtils.findView(getRootView(), R.id.topic_tag);
        // A forced topic bean overrides the parsed one, and the tag view is hidden when bindTopic
        // returns false.
        topicCommentTagView.setVisibility(topicCommentTagView.bindTopic(getEvnetListener(), mForceTopicBean == null ? mTopicCommentBean : mForceTopicBean) ? View.VISIBLE : View.GONE);

        // A show stat is sent each time the card is bound.
        doStatShow();
    }

    /**
     * origin is "1" only when getCtype returns 9, otherwise "0". doStatClick below uses the same
     * rule.
     */
    protected void doStatShow() {
        HashMap<String, String> map = new HashMap<>();
        map.put("origin", getCtype() == 9 ? "1" : "0");
        RDM.stat("event_Z530", map, ReaderApplication.getApplicationImp());
    }

    protected void doStatClick() {
        HashMap<String, String> map = new HashMap<>();
        map.put("origin", getCtype() == 9 ? "1" : "0");
        RDM.stat("event_Z281", map, ReaderApplication.getApplicationImp());
    }


    /**
     * An author flag shows only the author mark. Otherwise up to four marks are shown, chosen in
     * the priority order of hasMarks and markViews. The PK mark is always hidden.
     */
    private void customUserMark() {
        //定义各类型用户标签，顺序不可随意调整
        boolean isAdmin = contentUserNode.adminType > 0;
        boolean isAuthor = 0 != contentUserNode.authorFlag;
        boolean hasActivityLevel = contentUserNode.activityLevel > 0;
        // A fan level of 0 counts as having a level, while the other levels need a value above 0.
        boolean hasFansLevel = contentUserNode.fanLevel >= 0;
        //用户等级是否有，通过level数值定义
        boolean hasUserLevel = contentUserNode.userLevel > 0;
        // monthVip 1 means month VIP and 2 means year VIP; any other value means neither.
        boolean hasMonthVip = contentUserNode.monthVip == 1;
        boolean hasYearVip = contentUserNode.monthVip == 2;

        // Each index must match markViews: hasMarks[i] decides markViews[i], and the first four
        // true entries win.
        boolean[] hasMarks = new boolean[]{isAdmin, !TextUtils.isEmpty(contentUserNode.kolInfo), hasYearVip, hasActivityLevel, hasFansLevel, hasMonthVip, hasUserLevel};

        LinearLayout llUserMark = (LinearLayout)ViewUtils.findView(this.getRootView(), R.id.ll_user_mark);

        ImageView ivAuthorMark = (ImageView) ViewUtils.findView(llUserMark, R.id.iv_author_mark);
        ImageView ivAdminMark = (ImageView)ViewUtils.findView(llUserMark, R.id.iv_admin_mark);
        KOLLayout kolLayout = (KOLLayout) ViewUtils.findView(llUserMark, R.id.layout_kol_mark);
        ImageView ivYearVipMark = (ImageView)ViewUtils.findView(llUserMark, R.id.iv_year_vip_mark);
        ImageView ivActivityLevelMark = (ImageView)ViewUtils.findView(llUserMark, R.id.iv_act_level_mark);
        ImageView ivFansLevelMark = (ImageView)ViewUtils.findView(llUserMark, R.id.iv_fans_level_mark);
        ImageView ivMonthVipMark = (ImageView)ViewUtils.findView(llUserMark, R.id.iv_month_vip_mark);
        ImageView ivUserLevelMark = (ImageView)ViewUtils.findView(llUserMark, R.id.iv_user_level_mark);
        ImageView ivPKMark = (ImageView)ViewUtils.findView(llUserMark, R.id.iv_pk_mark);

        View[] markViews = new View[]{ivAdminMark, kolLayout, ivYearVipMark, ivActivityLevelMark, ivFansLevelMark, ivMonthVipMark, ivUserLevelMark};
        // A different order from markViews. Its only job is to choose which visible mark gets the
        // 6 dp left margin.
        View[] optMarkViews = new View[]{ivActivityLevelMark, ivFansLevelMark, ivUserLevelMark, ivMonthVipMark, ivYearVipMark, ivAdminMark, kolLayout};

        // 作者节点直接显示
        if(isAuthor) {
            // The author mark takes the 6 dp left margin itself, because every other mark is
            // hidden.
            ivAuthorMark.setVisibility(View.VISIBLE);
            ivAuthorMark.setImageResource(R.drawable.bookclub_comment_user_tag_author);

            // 作者标签独占，其他标签全部消失
            for (View aView : markViews) {
                aView.setVisibility(View.GONE);
            }

            // 给作者标签增加margin
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)ivAuthorMark.getLayoutParams();
            int leftMargin = DensityUtil.dip2px(6);
            lp.setMargins(leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin);
            ivAuthorMark.setLayoutParams(lp);

        } else {

            int visibleCount = 0;

            for (int i = 0; i < hasMarks.length && i < markViews.length; i++) {

                // Example: admin, KOL, fans, month VIP and user level all true shows the first
                // four; user level is hidden because visibleCount has reached 4.
                if (hasMarks[i] && visibleCount < 4) {
                    markViews[i].setVisibility(View.VISIBLE);

                    // The KOL layout receives the activity and kolInfo, and the level marks get
                    // icons from their level values. The admin and VIP marks keep the images set
                    // in the layout.
                    if (markViews[i] == kolLayout) {
                        kolLayout.setFromActivity(getEvnetListener().getFromActivity());
                        kolLayout.setData(contentUserNode.kolInfo, 0);
                    } else if(markViews[i] == ivActivityLevelMark) {
                        ivActivityLevelMark.setImageResource(getActivityLevelIconId(contentUserNode.activityLevel));
                    } else if(markViews[i] == ivFansLevelMark) {
                        ivFansLevelMark.setImageResource(getFanLevelIconId(contentUserNode.fanLevel));
                    } else if(markViews[i] == ivUserLevelMark){
                        ivUserLevelMark.setImageLevel(DensityUtil.getUserLevelIconLevel(contentUserNode.userLevel));
                    }

                    visibleCount++;

                } else {
                    markViews[i].setVisibility(View.GONE);
                }
            }

            if(visibleCount > 0) {
                // Example: with admin, KOL and fans visible, fans comes first in optMarkViews, so
                // it gets the margin.
                for (View aView : optMarkViews) {
                    if (aView.getVisibility() == View.VISIBLE) {
                        // 给第一个显示的标签设置margin
                        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)aView.getLayoutParams();
                        int leftMargin = DensityUtil.dip2px(6);
                        lp.setMargins(leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin);
                        aView.setLayoutParams(lp);
                        break;
                    }
                }
            }

            // author节点不显示
            ivAuthorMark.setVisibility(View.GONE);
        }

        // pk节点不显示
        ivPKMark.setVisibility(View.GONE);
    }

    /**
     * Returns the comment id as the card signal, the same value set as the card id in parseData.
     */
    @Override
    public String getSignal() {

        return mId;
    }


    /**
     * Size 1 gives the book cover URL, size 2 the audio cover at 150, and size 3 the comic cover
     * at 41 by 54 dp converted to pixels. Any other size returns the initial empty URL.
     */
    private String getCoverUrlById(long bookId, int coverSize) {
        String coverUrl = "";
        switch (coverSize) {
            case 1:
                coverUrl = DensityUtil.getBookCoverUrl(bookId);
                break;
            case 2:
                coverUrl = DensityUtil.getAudioCoverUrl(bookId, false, 150);
                break;
            case 3:
                int width = DensityUtil.dip2px(41F);
                int height = DensityUtil.dip2px(54F);
                coverUrl = DensityUtil.getComicCoverUrl(bookId, width, height);
                break;
            default:
                break;
        }
        return coverUrl;
    }

    /**
     * The bean given here replaces the parsed topic on the next attachView, and passing null
     * restores the parsed one.
     */
    public void setForceTopicBean(TopicCommentBean forceTopicBean) {
        mForceTopicBean = forceTopicBean;
    }
}
