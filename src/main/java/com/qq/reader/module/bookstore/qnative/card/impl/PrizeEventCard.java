/*
 * Builds and binds one prize-event comment card. parseData fills the public fields from a single
 * JSON object, splits the HTML content into plain text and picture URLs, and reads the score,
 * reward, book and KOL data. attachView must run after parseData, because it dereferences
 * contentUserNode and pushes every field into the layout found under getRootView(). Agreeing is
 * optimistic: doAgreeOnMainThread updates the count and icon first, then sends a ParaiseTask. A
 * connection error or a reply code other than 0 or 1 posts doUnAgreeOnMainThread to the main
 * looper to roll the change back. Both methods synchronize on the same lock object.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.protocol.ParaiseTask;
import com.qq.reader.common.utils.ContentParser;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.NumberFormatUtils;
import com.qq.reader.common.utils.TimeFormatUtils;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.bookstore.qnative.item.CommentReplyItem;
import com.qq.reader.module.bookstore.qnative.item.UserNode;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.bookstore.qnative.view.CommentPicsView;
import com.qq.reader.module.sns.bookcomment.model.SimpleBookInfo;
import com.qq.reader.module.sns.reply.comment.ReplyCommentPage;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.widget.UserCircleImageView;
import com.ixlefen.fangtang.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The card is both the parsed data model and the view binder, so its public fields keep their
 * values between parseData and later attachView calls, or rebinds of the same card.
 */
public class PrizeEventCard extends BaseCommentCard
{
    public SimpleBookInfo mSimpleBookInfo;
    /**
     * Static, so it is resolved once, when the class is first initialized, through the application
     * object, which must already exist at that moment.
     */
    public static final String[] mRatingTextArray = ReaderApplication.getApplicationImp()
            .getResources().getStringArray(R.array.rating_score_intro);
    /**
     * Loaded once per card in the constructor and reused on every tap. The agree animation plays
     * when a new agree is recorded; the shake plays when the user taps a comment that is already
     * agreed.
     */
    private Animation mAgreeAnimaiton;
    private Animation mUnAgreeAnimaiton;
    public String platformname;
    public String mId;
    public String mTitle;
    public String mContent;
    public int mtype;
    public int subtype;
    public String mPrizeInfo;
    public int mReplycount;
    public int mAgree;
    public int mBetter;
    public int mAuthortag;
    public int mAuthorComment;
    public long mcreatetime;
    public long mlastreplytime;
    public long mBookid;
    public int mStatus;
    public float mScore;
    public String mScore_intro;
    /**
     * A zero-length array used only as a monitor, so that the agree and rollback methods never
     * interleave their changes to mAgree and mAgreeStatus.
     */
    private byte[] lock;
    public UserNode contentUserNode;
    public List<CommentPicsView.CommentPic> mPicList;
    /**
     * 0 means the current user has agreed and -1 means not agreed. parseData overwrites it with
     * optInt("agreestatus"), so a missing key yields 0, which attachView renders as agreed.
     */
    public int mAgreeStatus;
    public int mReward;// 打赏数
    public boolean mIsReward;// 是否有打赏
    
    public PrizeEventCard(NativePage bindPage, String cardId, int style)
    {
        super(bindPage, cardId, style);
        lock = new byte[0];
        // Created once per card. parseData clears and refills this same list instead of replacing
        // it, so CommentPicsView receives the same list object across reparses.
        mPicList = new ArrayList();
        // Starts at -1 so the agree button is in the not-agreed state until parseData sets it.
        mAgreeStatus = -1;
        mIsReward = false;
        platformname = "";
        mAgreeAnimaiton = AnimationUtils.loadAnimation(
                ReaderApplication.getApplicationImp(), R.anim.agreescale_out);
        mUnAgreeAnimaiton = AnimationUtils.loadAnimation(
                ReaderApplication.getApplicationImp(), R.anim.hasagree_shake);
    }
    
    /**
     * Tapping the card body opens the comment detail only when the card has a comment id. Without
     * one it shows the comment_sending string instead, because there is nothing to open.
     */
    private OnClickListener mContentListener = new OnClickListener()
        {
            public void onClick(View view)
            {
                if (mId != null && mId.length() > 0)
                {
                    RDM.stat("event_E7", null,
                            ReaderApplication.getApplicationImp());
                    int jumpPos = 0;
                    // Worked example: bid 3 gives jump position 4, while bid 12345 gives 0. The
                    // other numeric arguments and request code 20100 are passed unchanged on every
                    // tap.
                    if (mBookid < 4L)
                    {
                        jumpPos = 4;
                    }
                    JumpUtil
                            .goToCommentDetail(getEvnetListener().getFromActivity(),
                                    mBookid,
                                    mId,
                                    jumpPos,
                                    contentUserNode.uid,
                                    2,
                                    20,
                                    false,
                                    0,
                                    new JumpActivityParameter()
                                            .setRequestCode(20100));
                }
                else
                {
                    ReaderToast
                            .makeText(ReaderApplication.getApplicationImp(),
                                    ReaderApplication
                                            .getApplicationImp()
                                            .getResources()
                                            .getString(
                                                    R.string.comment_sending),
                                    0).show();
                }
                // This stat fires on every tap, including taps on a card without an id.
                RDM.stat("event_Z281", null,
                        ReaderApplication.getApplicationImp());
            }
        };
    
    public int getResLayoutId()
    {
        return R.layout.layout_prize_event;
    }
    
    public String getCommentId()
    {
        return mId;
    }
    
    /**
     * Both counters here change only when their text view is found, so the field and the displayed
     * text stay in step. For example, 9 replies become 10 and are shown through
     * NumberFormatUtils.formatCount.
     */
    public void addReplyCount()
    {
        TextView replyCount = (TextView) ViewUtils.findView(getRootView(), R.id.reply);
        if (replyCount != null)
        {
            mReplycount++;
            replyCount.setText(NumberFormatUtils.formatCount(mReplycount));
        }
    }
    
    public void addAgreeCount()
    {
        TextView agreeCount = (TextView) ViewUtils.findView(getRootView(), R.id.agree);
        if (agreeCount != null)
        {
            mAgree++;
            agreeCount.setText(NumberFormatUtils.formatCount(mAgree));
        }
    }
    
    /**
     * Touches views, so it must run on the main thread. An empty mId leaves only the stat. When
     * already agreed (status 0), it only plays the shake and re-colors the count. Otherwise it
     * records the agree locally and then sends the request.
     */
    public void doAgreeOnMainThread()
    {
        synchronized (lock)
        {
            TextView agreeCount = (TextView) ViewUtils.findView(getRootView(),
                    R.id.agree);
            final ImageView agreeIcon = (ImageView) ViewUtils.findView(getRootView(),
                    R.id.agree_tag);
            RDM.stat("event_C177", null,
                    ReaderApplication.getApplicationImp());
            if (!TextUtils.isEmpty(mId))
            {
                if (mAgreeStatus == 0)
                {
                    if (agreeIcon != null)
                    {
                        // The listener makes the icon unclickable while the animation runs and
                        // clickable again when it ends, so taps during the animation are ignored.
                        agreeIcon.startAnimation(mUnAgreeAnimaiton);
                        mUnAgreeAnimaiton
                                .setAnimationListener(new AnimationListener()
                                    {
                                        public void onAnimationEnd(
                                                Animation animation)
                                        {
                                            agreeIcon.setClickable(true);
                                        }
                                        
                                        @Override
                                        public void onAnimationRepeat(
                                                Animation animation)
                                        {
                                            ;
                                        }
                                        
                                        @Override
                                        public void onAnimationStart(
                                                Animation animation)
                                        {
                                            agreeIcon.setClickable(false);
                                        }
                                    });
                    }
                    if (agreeCount != null)
                        agreeCount.setTextColor(ReaderApplication
                                .getApplicationImp().getResources()
                                .getColor(R.color.bookclub_textorange));
                }
                else
                {
                    // The status flips to agreed before the request is sent, so a second tap while
                    // the request is in flight takes the shake branch above and sends no duplicate
                    // request.
                    mAgreeStatus = 0;
                    if (agreeCount != null)
                    {
                        // Worked example: 0 agrees becomes 1 and shows "1" instead of the 赞 label.
                        // The label appears only when the count is 0 or below.
                        mAgree++;
                        agreeCount
                                .setText(mAgree <= 0 ? "赞"
                                        : ""
                                                + NumberFormatUtils
                                                        .formatCount(mAgree));
                    }
                    if (agreeIcon != null)
                    {
                        agreeIcon.setImageResource(R.drawable.bookclub_agree_press);
                        agreeIcon.startAnimation(mAgreeAnimaiton);
                        mAgreeAnimaiton
                                .setAnimationListener(new AnimationListener()
                                    {
                                        
                                        @Override
                                        public void onAnimationEnd(
                                                Animation animation)
                                        {
                                            agreeIcon.setClickable(true);
                                        }
                                        
                                        @Override
                                        public void onAnimationRepeat(
                                                Animation animation)
                                        {
                                            ;
                                        }
                                        
                                        @Override
                                        public void onAnimationStart(
                                                Animation animation)
                                        {
                                            agreeIcon.setClickable(false);
                                        }
                                    });
                    }
                    if (agreeCount != null)
                        agreeCount.setTextColor(ReaderApplication
                                .getApplicationImp().getResources()
                                .getColor(R.color.bookclub_textorange));
                    
                    // The task carries the book id, comment id and getCtype(). Each rollback is
                    // posted to the main looper, so doUnAgreeOnMainThread touches views on the UI
                    // thread whatever thread calls these listener methods.
                    TaskScheduler
                            .getInstance()
                            .addTask(new ParaiseTask(new ProtocolTaskListener()
                                {
                                    public void onConnectionError(
                                            ReaderProtocolTask task, Exception e)
                                    {
                                        Logger.d("TPush", "onConnectionError "
                                                + e);
                                        new Handler(Looper.getMainLooper())
                                                .post(new Runnable()
                                                    {
                                                        public void run()
                                                        {
                                                            doUnAgreeOnMainThread();
                                                        }
                                                    });
                                    }
                                    
                                    public void onConnectionRecieveData(
                                            ReaderProtocolTask task,
                                            String data, long rId)
                                    {
                                        try
                                        {
                                            JSONObject json = new JSONObject(
                                                    data);
                                            if (json != null)
                                            {
                                                int code = json.optInt("code");
                                                // Codes 0 and 1 keep the agree. Any other code
                                                // triggers the rollback. A reply without "code"
                                                // reads as 0 through optInt and so counts as
                                                // success. A reply that is not JSON only prints the
                                                // stack trace and keeps the agree.
                                                if (code == 0 || code == 1)
                                                    ;
                                                else
                                                    new Handler(
                                                            Looper.getMainLooper())
                                                            .post(new Runnable()
                                                                {
                                                                    public void run()
                                                                    {
                                                                        doUnAgreeOnMainThread();
                                                                    }
                                                                });
                                            }
                                        }catch(JSONException e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }
                                }, mBookid, mId, getCtype()));
                }
            }
        }
    }
    
    /**
     * Always shows the failure toast. It decrements only when the status is agreed and the count
     * is positive (for example 5 becomes 4, and 1 becomes 0, which shows the 赞 label). It then
     * resets the icon, the color and mAgreeStatus to -1, so the next tap retries the request.
     */
    public void doUnAgreeOnMainThread()
    {
        synchronized (lock)
        {
            ReaderToast.makeText(ReaderApplication.getApplicationImp(), "点赞失败", 0)
                    .show();
            if (!TextUtils.isEmpty(mId))
            {
                TextView agreeCount = (TextView) ViewUtils.findView(getRootView(),
                        R.id.agree);
                if (mAgreeStatus == 0 && agreeCount != null && mAgree > 0)
                {
                    mAgree--;
                    agreeCount.setText(mAgree <= 0 ? "赞"
                            : ("" + NumberFormatUtils.formatCount(mAgree)));
                }
                ImageView agreeIcon = (ImageView) ViewUtils.findView(getRootView(),
                        R.id.agree_tag);
                if (agreeIcon != null)
                    agreeIcon
                            .setImageResource(R.drawable.icon_new_agree_normal);
                if (agreeCount != null)
                    agreeCount.setTextColor(ReaderApplication
                            .getApplicationImp().getResources()
                            .getColor(R.color.text_color_c103));
                mAgreeStatus = -1;
            }
        }
    }
    
    /**
     * A logged-in user agrees at once. Otherwise a login callback is registered that agrees only
     * on result code 1, and then login starts. Without an event listener or an activity, the tap
     * does nothing.
     */
    private OnClickListener mParaiseListener = new OnClickListener()
        {
            public void onClick(View view)
            {
                if (!isLogin())
                {
                    if (getEvnetListener() != null)
                    {
                        ReaderBaseActivity activity = (ReaderBaseActivity) getEvnetListener()
                                .getFromActivity();
                        if (activity != null)
                        {
                            activity.setLoginNextTask(new LoginCallback()
                                {
                                    
                                    @Override
                                    public void onLoginResult(int resultCode)
                                    {
                                        switch (resultCode)
                                        {
                                            case 1:
                                                doAgreeOnMainThread();
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                });
                            activity.startLogin();
                        }
                    }
                    return;
                }
                doAgreeOnMainThread();
            }
        };
    
    /**
     * Order matters here: inline pictures from the content fill mPicList first, and "imgurls" is
     * read only when there are none. The method returns true for every input; a missing key falls
     * back to optInt or optString defaults.
     */
    @Override
    protected boolean parseData(JSONObject jsonObject)
    {
        
        contentUserNode = new UserNode(jsonObject.optJSONObject("user"));
        platformname = jsonObject.optString("platformname");
        mtype = jsonObject.optInt("type");
        subtype = jsonObject.optInt("subtype");
        mTitle = jsonObject.optString("title");
        try
        {
            // Html.fromHtml turns tags and entities into plain text. If it throws, the raw title
            // string is kept.
            mTitle = Html.fromHtml(mTitle).toString();
        }catch(Exception e)
        {
        }
        mContent = jsonObject.optString("content");
        try
        {
            mPicList.clear();
            // The content is decoded from HTML and then split by ContentParser. Type 0 parts are
            // appended as text, type 1 parts become picture URLs, and other types are dropped. For
            // example, text, picture, text yields the two texts joined and one picture. An
            // exception leaves the decoded content and any pictures added so far.
            mContent = Html.fromHtml(mContent).toString();
            new ContentParser();
            Iterable parts = ContentParser.parse(mContent);
            StringBuilder sb = new StringBuilder();
            Iterator it = parts.iterator();
            while (it.hasNext())
            {
                ContentParser.ContentPart part = (ContentParser.ContentPart) it
                        .next();
                switch (part.type)
                {
                    default:
                        break;
                    
                    // 文本
                    case 0:
                        sb.append(part.text);
                        break;
                    
                    // 图片
                    case 1:
                        com.qq.reader.module.bookstore.qnative.view.CommentPicsView.CommentPic pic = new com.qq.reader.module.bookstore.qnative.view.CommentPicsView.CommentPic();
                        pic.setUrl(part.text);
                        mPicList.add(pic);
                        break;
                }
            }
            mContent = sb.toString();
        }catch(Exception e)
        {
        }
        // Used only when the content held no inline pictures, so inline pictures always take
        // precedence over the separate "imgurls" array.
        if (mPicList.isEmpty())
        {
            JSONArray imgArray = jsonObject.optJSONArray("imgurls");
            if (imgArray != null && imgArray.length() > 0)
            {
                for (int i = 0; i < imgArray.length(); i++)
                {
                    com.qq.reader.module.bookstore.qnative.view.CommentPicsView.CommentPic pic = new com.qq.reader.module.bookstore.qnative.view.CommentPicsView.CommentPic();
                    pic.parse(imgArray.optJSONObject(i));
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
        // Worked example: reward 3 sets mIsReward to true. A reward of 0, a negative value or a
        // missing key all give false, and a missing key also resets mReward to 0.
        if (jsonObject.has("reward"))
        {
            mReward = jsonObject.optInt("reward");
            if (mReward > 0)
                mIsReward = true;
            else
                mIsReward = false;
        }
        else
        {
            mIsReward = false;
            mReward = 0;
        }
        // The card id becomes the comment id, so the page's card lookups and getSignal agree on
        // the same value.
        setCardId(mId);
        
        // The score arrives as a string, for example "4.5" gives 4.5f. An unparseable score is
        // logged and keeps the previous mScore, while a missing scoreInfo sets -1.0f.
        JSONObject scoreJson = jsonObject.optJSONObject("scoreInfo");
        if (null != scoreJson)
        {
            try
            {
                mScore = Float.valueOf(scoreJson.optString("score", "0"))
                        .floatValue();
            }catch(Exception e)
            {
                Logger.e("BookClubTopicCard", e.getMessage());
            }
            mScore_intro = scoreJson.optString("intro");
        }
        else
        {
            mScore = -1.0f;
        }
        
        // Parsed through Gson into SimpleBookInfo. When "book" is absent, the field keeps whatever
        // value it held before.
        JSONObject bookJson = jsonObject.optJSONObject("book");
        if (null != bookJson)
            mSimpleBookInfo = new Gson().fromJson(bookJson.toString(),
                    SimpleBookInfo.class);
        mPrizeInfo = jsonObject.optString("prizeInfo");
        // The inherited KOL parsing feeds showKolLayout, which attachView calls for the fansclub
        // pages.
        parseKols(jsonObject);
        return true;
    }
    
    /**
     * Builds a reply item from the given ids and the logged-in user's nickname, then raises the
     * displayed reply count by one. getLoginUser() is dereferenced, so a logged-in user is
     * required.
     */
    public void addFakeReply(String replyId, String aTxt, String aUid,
            String aNick, String filePath, int extType)
    {
        CommentReplyItem newPostReply = new CommentReplyItem();
        newPostReply.user = new UserNode();
        LoginUser loginUser = getLoginUser();
        newPostReply.replyId = replyId;
        newPostReply.replyTime = System.currentTimeMillis();
        newPostReply.user.nickname = loginUser.getNickName();
        newPostReply.replyUid = aUid;
        newPostReply.filePath = filePath;
        newPostReply.extType = extType;
        addReplyCount();
    }
    
    /**
     * 根据贴纸的存在情况调整 paddingTop
     */
    private void resetContainerPaddingTopByStickerHeight(View root,
            boolean hasSticker)
    {
        // Only the top padding changes: zero when a sticker is shown, otherwise
        // comment_layout_padding_top. The left, right and bottom padding are kept as they are.
        if (null != root)
        {
            if (hasSticker)
            {
                root.setPadding(root.getPaddingLeft(), 0,
                        root.getPaddingRight(), root.getPaddingBottom());
            }
            else
            {
                final int paddingTop = ReaderApplication.getApplicationImp()
                        .getResources()
                        .getDimensionPixelOffset(R.dimen.comment_layout_padding_top);
                root.setPadding(root.getPaddingLeft(), paddingTop,
                        root.getPaddingRight(), root.getPaddingBottom());
            }
        }
    }
    
    /**
     * Every findView result here is used without a null check, except the agree views, so the
     * layout must contain each of these ids. contentUserNode must have been set by parseData.
     */
    @Override
    public void attachView()
    {
        
        UserCircleImageView userIcon = (UserCircleImageView) ViewUtils.findView(
                getRootView(), R.id.avatar_img);
        final ImageView userIconMask = (ImageView) ViewUtils.findView(getRootView(),
                R.id.avatar_img_mask);
        final TextView userName = (TextView) ViewUtils.findView(getRootView(),
                R.id.username);
        setAvatarImage(userIcon, contentUserNode.avatarUrl, contentUserNode.authorId, null);
        userIconMask.setOnClickListener(new OnClickListener()
            {
                public void onClick(View v)
                {
                    // Non-authors, and authors without an authorId, open the user center and log
                    // origin 3. Authors open the author main page qurl, with the id, nickname and
                    // avatar URL inserted as-is by String.format, and log origin 6.
                    if (contentUserNode == null
                            || contentUserNode.authorFlag <= 0
                            || TextUtils.isEmpty(contentUserNode.authorId))
                    {
                        HashMap<String, String> argMap = new HashMap<String, String>();
                        argMap.put("origin", "3");
                        RDM.stat("event_C286", argMap,
                                ReaderApplication.getApplicationImp());
                        JumpUtil.openUserCenter(getEvnetListener().getFromActivity(),
                                contentUserNode.uid, contentUserNode.nickname,
                                contentUserNode.avatarUrl, null);
                    }
                    else
                    {
                        String authorCenterPageUrl = String
                                .format("uniteqqreader://nativepage/authors/mainpage?authorId=%s&realname=%s&iconUrl=%s",
                                        contentUserNode.authorId,
                                        contentUserNode.nickname,
                                        contentUserNode.avatarUrl);
                        try
                        {
                            URLCenter.excuteURL(getEvnetListener()
                                    .getFromActivity(), authorCenterPageUrl,
                                    null);
                            final HashMap<String, String> params = new HashMap<String, String>();
                            params.put("origin", "6");
                            RDM.stat("event_D139", params,
                                    ReaderApplication.getApplicationImp());
                        }catch(Exception e1)
                        {
                            e1.printStackTrace();
                        }
                    }
                    // Fires on every avatar tap, whichever branch ran.
                    RDM.stat("event_Z282", null,
                            ReaderApplication.getApplicationImp());
                }
            });
        if (contentUserNode.isRedName)
        {
            userName.setTextColor(ReaderApplication.getApplicationImp()
                    .getResources()
                    .getColorStateList(R.color.fans_gift_nickname_red_name_textcolor));
        }
        else
        {
            userName.setTextColor(ReaderApplication.getApplicationImp()
                    .getResources()
                    .getColorStateList(R.color.usename_textcoolor_selector));
        }
        userName.setText(contentUserNode.nickname);
        // Same routing as the avatar mask, but a name tap logs only the author-page stat.
        userName.setOnClickListener(new OnClickListener()
            {
                
                @Override
                public void onClick(View v)
                {
                    if (contentUserNode == null
                            || contentUserNode.authorFlag <= 0
                            || TextUtils.isEmpty(contentUserNode.authorId))
                    {
                        JumpUtil.openUserCenter(getEvnetListener().getFromActivity(),
                                contentUserNode.uid, contentUserNode.nickname,
                                contentUserNode.avatarUrl, null);
                    }
                    else
                    {
                        
                        String authorCenterPageUrl = String
                                .format("uniteqqreader://nativepage/authors/mainpage?authorId=%s&realname=%s&iconUrl=%s",
                                        contentUserNode.authorId,
                                        contentUserNode.nickname,
                                        contentUserNode.avatarUrl);
                        try
                        {
                            URLCenter.excuteURL(getEvnetListener()
                                    .getFromActivity(), authorCenterPageUrl,
                                    null);
                            final HashMap<String, String> params = new HashMap<String, String>();
                            params.put("origin", "6");
                            RDM.stat("event_D139", params,
                                    ReaderApplication.getApplicationImp());
                        }catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                        
                    }
                }
            });
        
        ImageView roleTag = (ImageView) ViewUtils.findView(getRootView(),
                R.id.avatar_text);
        
        ImageView coinRoleTag = (ImageView) ViewUtils.findView(getRootView(),
                R.id.avatar_text1);
        
        ImageView voteRoleTag = (ImageView) ViewUtils.findView(getRootView(),
                R.id.avatar_text2);
        
        ImageView rankTag = (ImageView) ViewUtils.findView(getRootView(),
                R.id.img_rank_level);
        
        // 月票榜
        ImageView extraTag = (ImageView) ViewUtils.findView(getRootView(),
                R.id.month_icon);
        
        ImageView adminTag = (ImageView) ViewUtils.findView(getRootView(),
                R.id.avatar_admin);
        
        ImageView imgTopUserTag = (ImageView) ViewUtils.findView(getRootView(),
                R.id.img_comment_topuser);
        
        ImageView imgMyzTagIcon = (ImageView) ViewUtils.findView(getRootView(),
                R.id.img_myz_icon);
        
        View bookInfoView = ViewUtils.findView(getRootView(),
                R.id.ll_origin_book_info);
        
        // The vote tag uses >= 0, so fanLevel 0 still shows a vote icon and only negative levels
        // hide it.
        boolean isRank = contentUserNode.rankLevel > 0;
        boolean isTopUser = contentUserNode.topUser > 0;
        boolean isRoleTag = contentUserNode.roleTag != 0;
        boolean isCoinTag = contentUserNode.activityLevel > 0;
        boolean isVoteTag = contentUserNode.fanLevel >= 0;
        boolean isAdmin = contentUserNode.adminType > 0;
        
        if (isRank)
        {
            rankTag.setVisibility(View.VISIBLE);
            rankTag.setImageLevel(DensityUtil
                    .getRankLevel((contentUserNode.rankLevel)));
        }
        else
        {
            rankTag.setVisibility(View.GONE);
        }
        
        if (isTopUser)
        {
            imgTopUserTag.setVisibility(View.VISIBLE);
        }
        else
        {
            imgTopUserTag.setVisibility(View.GONE);
        }
        
        // A role tag replaces both the coin tag and the vote tag; those two are evaluated only for
        // users without a role tag.
        if (isRoleTag)
        {
            roleTag.setVisibility(View.VISIBLE);
            roleTag.setImageResource(R.drawable.bookclub_comment_user_tag_author);
            coinRoleTag.setVisibility(View.GONE);
            voteRoleTag.setVisibility(View.GONE);
        }
        else
        {
            roleTag.setVisibility(View.GONE);
            if (isCoinTag)
            {
                coinRoleTag.setVisibility(View.VISIBLE);
                coinRoleTag
                        .setImageResource(getActivityLevelIconId(contentUserNode.activityLevel));
            }
            else
            {
                coinRoleTag.setVisibility(View.GONE);
            }
            if (isVoteTag)
            {
                voteRoleTag.setVisibility(View.VISIBLE);
                voteRoleTag.setImageResource(getFanLevelIconId(contentUserNode.fanLevel));
            }
            else
            {
                voteRoleTag.setVisibility(View.GONE);
            }
        }
        if (isAdmin)
        {
            adminTag.setVisibility(View.VISIBLE);
            // adminType and myzLevel are one-based in the data and shifted to zero-based icon
            // indexes, so adminType 1 asks for index 0.
            adminTag.setImageResource(getAdminIconId(contentUserNode.adminType - 1));
        }
        else
        {
            adminTag.setVisibility(View.GONE);
        }
        // 名流堂
        if (contentUserNode.myzLevel > 0)
        {
            imgMyzTagIcon.setVisibility(View.VISIBLE);
            imgMyzTagIcon
                    .setImageResource(getMYZLevelIconId(contentUserNode.myzLevel - 1));
        }
        else
        {
            imgMyzTagIcon.setVisibility(View.GONE);
            // The drawable is cleared as well, so a recycled view cannot keep an old icon.
            imgMyzTagIcon.setImageDrawable(null);
        }
        
        // 月票
        if (isRoleTag || !isRank || !isTopUser || !isCoinTag || !isVoteTag
                || !isAdmin)
        {
            // setMonthIcon handles the icon unless the user has no role tag and all five other
            // flags are set; only that fully tagged case hides the month icon directly.
            DensityUtil.setMonthIcon(contentUserNode.monthIconType, extraTag, false);
        }
        else
        {
            extraTag.setVisibility(View.GONE);
        }
        ImageView authorCommentImg = (ImageView) ViewUtils.findView(getRootView(),
                R.id.bookclub_author_comment_tag);
        // An author comment (mAuthorComment 1) shows its own tag, even when mAuthortag is also 1.
        if (mAuthortag == 1 || mAuthorComment == 1)
        {
            authorCommentImg.setVisibility(View.VISIBLE);
            if (mAuthorComment == 1)
            {
                authorCommentImg
                        .setImageResource(R.drawable.icon_author_comment_tag);
            }
            else
            {
                authorCommentImg
                        .setImageResource(R.drawable.bookclub_author_tag);
            }
        }
        else
        {
            authorCommentImg.setVisibility(View.GONE);
        }
        
        ImageView remImg = (ImageView) ViewUtils.findView(getRootView(),
                R.id.bookclub_theselected_comment_tag);
        // The selected badge wins. Otherwise the hot badge needs at least 100 replies, so 99
        // replies show no badge and 100 show the hot badge.
        if (mBetter == 1 || mReplycount >= 100)
        {
            remImg.setVisibility(View.VISIBLE);
            if (mBetter == 1)
            {
                remImg.setImageResource(R.drawable.bookclub_theselected_comment_tag);
            }
            else
            {
                remImg.setImageResource(R.drawable.icon_hot_comment_tag);
            }
        }
        else
        {
            remImg.setVisibility(View.GONE);
        }
        
        getRootView().setOnClickListener(mContentListener);
        
        TextView publishTime = (TextView) ViewUtils.findView(getRootView(),
                R.id.publishtime);
        // The last reply time is shown when it is positive; otherwise the creation time is shown.
        if (mlastreplytime > 0)
        {
            
            publishTime.setText(TimeFormatUtils.formatTime(mlastreplytime));
        }
        else
        {
            publishTime.setText(TimeFormatUtils.formatTime(mcreatetime));
        }
        /** 标题部分 */
        TextView title = (TextView) ViewUtils.findView(getRootView(),
                R.id.tv_title_prize_event);
        title.setText(mTitle);
        
        /** 正文部分 */
        TextView tvContent = (TextView) ViewUtils.findView(getRootView(),
                R.id.tv_desc_prize_event);
        // mContent is already plain text after parseData. It is wrapped again as a Spanned and
        // passed, with the view's text size, to EmotionHelper.parseEmotion.
        Spanned sp = Html.fromHtml(mContent);
        tvContent.setText(EmotionHelper.parseEmotion(
                ReaderApplication.getApplicationImp(), sp,
                tvContent.getTextSize()));
        
        /** 图片部分 */
        CommentPicsView commentPicsView = (CommentPicsView) ViewUtils.findView(
                getRootView(), R.id.comment_pics);
        // The pictures' visibility, taken from bindPics, also decides the book layout below: the
        // cover version is used only when no pictures are shown.
        boolean showCommentPics = commentPicsView.bindPics(this,
                mPicList);
        commentPicsView
                .setVisibility(showCommentPics ? View.VISIBLE : View.GONE);
        
        final ImageView imgPrizeEvent = (ImageView) ViewUtils.findView(getRootView(),
                R.id.iv_prize_event);
        
        /** 奖品说明及图书部分 */
        TextView tv_description_prize_event = (TextView) ViewUtils.findView(
                getRootView(), R.id.tv_description_prize_event);
        tv_description_prize_event.setText(mPrizeInfo);
        
        if (mSimpleBookInfo == null)
        {
            bookInfoView.setVisibility(View.GONE);
        }
        else
        {
            bookInfoView.setVisibility(View.VISIBLE);
            // The flag passed here is true when the picture view is gone, which gives the larger
            // layout with a cover.
            attachBookInfoView(mSimpleBookInfo, bookInfoView,
                    commentPicsView.getVisibility() == View.GONE);
        }
        
        /** 点赞以及回复部分 */
        TextView agreeCount = (TextView) ViewUtils.findView(getRootView(),
                R.id.agree);
        ImageView agreeIcon = (ImageView) ViewUtils.findView(getRootView(),
                R.id.agree_tag);
        // Shows the 赞 label when the count is zero or below; otherwise it shows the formatted
        // count.
        agreeCount.setText(mAgree <= 0 ? "赞" : "" + NumberFormatUtils.formatCount(mAgree));
        
        ViewUtils.findView(getRootView(), R.id.agree_clicklayout).setOnClickListener(
                mParaiseListener);
        
        TextView replyCount = (TextView) ViewUtils.findView(getRootView(),
                R.id.reply);
        if (getBindPage() instanceof ReplyCommentPage) {
            // a comment's detail counts its replies as their title does: a sent one counts at once
            mReplycount = ((ReplyCommentPage) getBindPage()).replyCount;
        }
        // Under other pages, the value from parseData or addReplyCount is displayed unchanged.
        replyCount.setText(NumberFormatUtils.formatCount(mReplycount));
        
        agreeIcon.setOnClickListener(mParaiseListener);
        
        // Status values other than 0 and -1 leave the icon and color as the layout or the last
        // bind left them.
        if (mAgreeStatus == 0)
        {
            if (agreeIcon != null)
                agreeIcon.setImageResource(R.drawable.bookclub_agree_press);
            if (agreeCount != null)
                agreeCount.setTextColor(ReaderApplication.getApplicationImp()
                        .getResources().getColor(R.color.bookclub_textorange));
        }
        else if (mAgreeStatus == -1)
        {
            if (agreeIcon != null)
                agreeIcon
                        .setImageResource(R.drawable.icon_new_agree_normal);
            if (agreeCount != null)
                agreeCount.setTextColor(ReaderApplication
                        .getApplicationImp().getResources()
                        .getColor(R.color.text_color_c103));
        }
        
        TextView sourceName = (TextView) ViewUtils.findView(getRootView(),
                R.id.platformname);
        // An empty platform name leaves only the prefix text.
        sourceName.setText("来自" + platformname);
        
        View card_divider = ViewUtils.findView(getRootView(),
                R.id.card_divider);
        card_divider.setVisibility(View.VISIBLE);
        
        // KEY_JUMP_PAGENAME selects the KOL layout: fansclub_feed gives 3, fansclub_hot gives 4,
        // and any other name, or a missing bundle or page, hides it.
        if (null != getBindPage() && null != getBindPage().getEnterBundle())
        {
            String jumpPageName = getBindPage().getEnterBundle().getString(
                    "KEY_JUMP_PAGENAME");
            if (!TextUtils.isEmpty(jumpPageName))
            {
                if (jumpPageName.equals("fansclub_feed"))
                    showKolLayout(3);
                else
                {
                    if (jumpPageName.equals("fansclub_hot"))
                        showKolLayout(4);
                    else
                        hideKollayout();
                }
            }
            else
            {
                hideKollayout();
            }
        }
        else
        {
            hideKollayout();
        }
        
    }
    
    /**
     * Returns the same comment id as getCommentId.
     */
    public String getSignal()
    {
        return mId;
    }
    
    /**
     * With hasComment, it shows the cover, the type icon, 8dp vertical padding and the plain book
     * name. Without it, the layout is compact with 6dp padding, no cover, and the name wrapped in
     * 《》. A count of -1 hides that counter. For the comment count, only the number hides and the
     * tag text is emptied.
     */
    private void attachBookInfoView(SimpleBookInfo info, View bookInfoView,
            boolean hasComment)
    {
        if (info != null)
        {
            ImageView iv_book_cover = (ImageView) bookInfoView
                    .findViewById(R.id.iv_book_cover);
            TextView tv_book_name = (TextView) bookInfoView
                    .findViewById(R.id.tv_book_name);
            TextView tv_book_comment_tag = (TextView) bookInfoView
                    .findViewById(R.id.tv_book_comment_tag);
            TextView tv_book_comment_num = (TextView) bookInfoView
                    .findViewById(R.id.tv_book_comment_num);
            TextView tv_book_fans_tag = (TextView) bookInfoView
                    .findViewById(R.id.tv_book_fans_tag);
            TextView tv_book_fans_num = (TextView) bookInfoView
                    .findViewById(R.id.tv_book_fans_num);
            TextView tv_book_rank_tag = (TextView) bookInfoView
                    .findViewById(R.id.tv_book_rank_tag);
            TextView tv_book_rank_num = (TextView) bookInfoView
                    .findViewById(R.id.tv_book_rank_num);
            ImageView comment_book_type_icon = (ImageView) bookInfoView
                    .findViewById(R.id.comment_book_type_icon);
            RelativeLayout rl_origin_book_info = (RelativeLayout) bookInfoView
                    .findViewById(R.id.rl_origin_book_info);
            
            if (hasComment)
            {
                rl_origin_book_info.setPadding(DensityUtil.dip2px(16.0f),
                        DensityUtil.dip2px(8.0f), DensityUtil.dip2px(16.0f),
                        DensityUtil.dip2px(8.0f));
                iv_book_cover.setVisibility(View.VISIBLE);
                // A server cover URL is preferred. Otherwise one is built from the book id and
                // type, and unknown types get an empty string.
                String coverUrl = TextUtils.isEmpty(info.getCoverUrl()) ? getCoverUrlById(
                        info.getBookId(), info.getBookType()) : info.getCoverUrl();
                ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(
                        coverUrl, iv_book_cover,
                        ImageOptions.getInstance().getCoverOptions());
                
                // Type 3 shows the comic icon; every other type hides it.
                if (info.getBookType() == 3)
                {
                    comment_book_type_icon
                            .setImageResource(R.drawable.comic_book_icon);
                    comment_book_type_icon.setVisibility(View.VISIBLE);
                }
                else
                {
                    comment_book_type_icon.setVisibility(View.GONE);
                    
                }
                tv_book_name.setText(info.getBookName());
            }
            else
            {
                rl_origin_book_info.setPadding(DensityUtil.dip2px(16.0f),
                        DensityUtil.dip2px(6.0f), DensityUtil.dip2px(16.0f),
                        DensityUtil.dip2px(6.0f));
                iv_book_cover.setVisibility(View.GONE);
                comment_book_type_icon.setVisibility(View.GONE);
                tv_book_name.setText("《" + info.getBookName() + "》");
            }
            
            if (info.getCommentCount() == -1)
            {
                tv_book_comment_tag.setText("");
                tv_book_comment_num.setVisibility(View.GONE);
            }
            else
            {
                tv_book_comment_tag.setText("书评");
                tv_book_comment_num.setVisibility(View.VISIBLE);
                tv_book_comment_num
                        .setText(("" + NumberFormatUtils.formatCount(info.getCommentCount())));
            }
            
            if (info.getFansCount() == -1)
            {
                tv_book_fans_tag.setVisibility(View.GONE);
                tv_book_fans_num.setVisibility(View.GONE);
            }
            else
            {
                tv_book_fans_tag.setText("粉丝");
                tv_book_fans_tag.setVisibility(View.VISIBLE);
                tv_book_fans_num.setVisibility(View.VISIBLE);
                tv_book_fans_num.setText(("" + NumberFormatUtils.formatCount(info.getFansCount())));
            }
            
            if (info.getActiveRank() == -1)
            {
                tv_book_rank_tag.setVisibility(View.GONE);
                tv_book_rank_num.setVisibility(View.GONE);
            }
            else
            {
                tv_book_rank_tag.setText("周活跃排名");
                tv_book_rank_tag.setVisibility(View.VISIBLE);
                tv_book_rank_num.setVisibility(View.VISIBLE);
                tv_book_rank_num
                        .setText(("" + NumberFormatUtils.formatCount(info.getActiveRank())));
            }
            
            // The tap runs the book's qurl only when URLCenter recognizes it. Failures only print
            // the stack trace.
            bookInfoView.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        String jumpUrl = info.getQurl();
                        if (URLCenter.isMatchQURL(jumpUrl))
                        {
                            try
                            {
                                URLCenter.excuteURL(getEvnetListener()
                                        .getFromActivity(), jumpUrl);
                            }catch(Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                });
        }
    }
    
    /**
     * Type 1 uses the book cover URL, type 2 the audio cover with argument 150, and type 3 the
     * comic cover sized from 41 by 54 dp through dip2px. Any other type returns "", which is then
     * handed to ImageLoader.
     */
    private String getCoverUrlById(long id, int type)
    {
        switch (type)
        {
            case 1:
                return DensityUtil.getBookCoverUrl(id);
            case 2:
                return DensityUtil.getAudioCoverUrl(id, false, 150);
            case 3:
                return DensityUtil.getComicCoverUrl(id, DensityUtil.dip2px(41.0f),
                        DensityUtil.dip2px(54.0f));
            default:
                return "";
        }
    }
}
