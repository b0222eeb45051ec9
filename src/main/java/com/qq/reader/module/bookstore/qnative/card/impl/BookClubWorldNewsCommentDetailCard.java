/*
 * Parses one comment's JSON into fields and shows them as the top card of a comment detail page.
 * parseData must run first: it fills the user node, title, content, book fields, score and images,
 * plus per-line parsed content in mViewNodeList and a plain-text copy in mSharedStringBuilder.
 * attachView then binds the book block, follow button, avatar and name, user marks and a
 * collapsible intro built from mContent, and its click handlers read contentUserNode without null
 * checks. The follow state lives on contentUserNode and is changed only through updateFocusButton.
 * createRichTextContentView turns one parsed part list into text, image and book views, using the
 * lastType field to space each view from the one before it.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.NativeBookStoreSearchActivity;
import com.qq.reader.activity.ReaderPageActivity;
import com.qq.reader.common.config.AppConstants;
import com.qq.reader.common.emotion.EmotionHelper;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptions;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ContentParser;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.bookstore.qnative.item.UserNode;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.imgpicker.bean.ImageItem;
import com.qq.reader.module.usercenter.follow.FollowManager;
import com.qq.reader.view.BookNameClickSpan;
import com.qq.reader.view.QRImageView;
import com.qq.reader.widget.UserCircleImageView;
import com.qq.reader.widget.kol.KOLLayout;
import com.ixlefen.fangtang.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Card bound to a NativePage. Most fields are public and are written only by parseData.
 */
public class BookClubWorldNewsCommentDetailCard extends BaseCommentCard {

    /**
     * Built from the "user" object in parseData. attachView, the click handlers and getCommentUid
     * all dereference it directly.
     */
    public UserNode contentUserNode;
    public int mAuthorTag;
    /**
     * Holds the raw content with "<br/>" turned into "\n". Only a local per-line copy is
     * HTML-decoded, so any other markup stays here and goes as is into the intro TextView.
     */
    public String mContent;
    public String mId;

    public boolean mIsMaxReward = false;
    public boolean mIsReward = false;
    public long mlastreplyTime;
    public int mBetter;
    public String mBookName;
    /**
     * Holds the parsed "scoreInfo.score", or -1 when scoreInfo is absent. If the score string
     * fails to parse, the previous value is kept, which is 0 on a fresh card.
     */
    public float mScore;
    public String mTitle;
    /**
     * Plain text of the content's text parts only. parseData resets it before each rebuild.
     */
    public StringBuilder mSharedStringBuilder = new StringBuilder();
    public long mBookid;
    public long mcreateTime;
    public int subtype;
    private String mAuthorName;
    /**
     * Stays null when "imgurls" is absent. It is reset to null if any element fails to read, which
     * discards items already collected.
     */
    private ArrayList<ImageItem> commentImgs;
    private String mScore_intro;

    public BookClubWorldNewsCommentDetailCard(NativePage bindPage, String title, int style) {
        super(bindPage, title, style);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.world_news_comment_detail_top_card_layout;
    }

    /**
     * Returns false only for a null object. Every other path returns true. Exceptions not caught
     * locally, such as from ContentParser.parse or UserNode, propagate to the caller.
     */
    @Override
    protected boolean parseData(JSONObject object) throws Exception {
        boolean success = false;
        if (object != null) {
            success = true;

            contentUserNode = new UserNode(object.optJSONObject("user"));

            try {
                // Html.fromHtml strips tags and decodes entities, e.g. "a&amp;b" becomes "a&b". On
                // failure mTitle keeps its previous value.
                mTitle = Html.fromHtml(object.optString("title")).toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mContent = object.optString("content");
            // The "<br/>" tags become newlines, and the content is split into its lines.
            if (mContent.contains("<br/>")) {
                mContent = mContent.replace("<br/>", "\n");
            }
            // String.split drops trailing empty strings, so "a\nb\n\n" gives ["a", "b"]. Empty
            // lines in the middle are kept as "".
            String[] contentTmp = mContent.split("\n");
            try {
                // Decodes each line in place. If one line throws, the loop stops and later lines
                // stay undecoded.
                for (int i = 0; i < contentTmp.length; i++) {
                    contentTmp[i] = Html.fromHtml(contentTmp[i]).toString();
                }
            } catch (Exception e) {

            }
            mBetter = object.optInt("better");
            mAuthorTag = object.optInt("authortag");
            mId = object.optString("commentid");
            mBookid = object.optLong("bid");
            mcreateTime = object.optLong("createtime");
            mlastreplyTime = object.optLong("lastreplytime");
            mBookName = object.optString("btitle");
            mAuthorName = object.optString("bAuthorName");
            // True only when the key exists and its int value is above 0. A missing key or 0 gives
            // false.
            mIsReward = object.has("reward") && object.optInt("reward") > 0;
            subtype = object.optInt("subtype");
            JSONObject scoreInfo = object.optJSONObject("scoreInfo");
            if (scoreInfo != null) {
                try {
                    // A value like "4.5" gives 4.5f. A non-numeric string throws
                    // NumberFormatException, which is logged and leaves mScore unchanged.
                    mScore = Float.valueOf(scoreInfo.optString("score", "0"));
                } catch (Exception e) {
                    Logger.e("DetailPageBookItem", e.getMessage());
                }
                mScore_intro = scoreInfo.optString("intro");
                RDM.stat("event_A180", null, ReaderApplication.getApplicationImp());
            } else {
                // -1 marks a missing scoreInfo, apart from a real score of 0.
                mScore = -1;
            }

            // The comment id becomes the card id.
            setCardId(mId);

            // Adds one parsed part list per content line, in line order, for later rendering.
            for (int i = 0; i < contentTmp.length; i++) {
                mViewNodeList.add(ContentParser.parse(contentTmp[i]));
            }

            // Parses the whole content again, not line by line, to build the plain-text copy. Only
            // type-0 parts add text; image (1) and book (2) parts add nothing.
            List<ContentParser.ContentPart> ParseInfo = ContentParser.parse(mContent);
            // Clears the builder so a repeat parse does not append a second copy of the text.
            mSharedStringBuilder.setLength(0);
            for (ContentParser.ContentPart item : ParseInfo) {
                switch (item.type) {
                    case 0://文字
                        mSharedStringBuilder.append(item.text);
                        break;
                    case 1://图片
                        break;
                    case 2://书
                        break;
                }
            }
            parseKols(object);
            try {
                // Each array element must be an object. getJSONObject throws otherwise, and the
                // catch below then drops the whole list.
                JSONArray commentimgurlarray = object.optJSONArray("imgurls");
                if (commentimgurlarray != null) {
                    commentImgs = new ArrayList<>();
                    for (int i = 0; i < commentimgurlarray.length(); ++i) {
                        JSONObject oimgurl = commentimgurlarray.getJSONObject(i);
                        if (oimgurl != null) {
                            ImageItem item = new ImageItem();
                            item.path = oimgurl.optString("url");
                            item.width = oimgurl.optInt("width");
                            item.height = oimgurl.optInt("height");
                            commentImgs.add(item);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                commentImgs = null;
            }
        }
        return success;
    }
    /**
     * True while the intro shows truncated text ending in "...". A tap then expands it; when
     * false, a tap collapses it.
     */
    private boolean isMortIntro = false;
    /**
     * Limits the intro setup in attachView to the first bind of this card instance, so listeners
     * are not stacked on rebinds.
     */
    private boolean hasShow = false;
    @Override
    public void attachView() {
        TextView book_name = (TextView) ViewUtils.findView(getRootView(), R.id.tv_world_news_comment_detail_book_name);
        final QRImageView book_pic = (QRImageView) ViewUtils.findView(getRootView(), R.id.iv_world_news_comment_detail_book_cover);
        TextView title = (TextView) ViewUtils.findView(getRootView(), R.id.tv_world_news_comment_detail_reward_title);
        TextView author = (TextView) ViewUtils.findView(getRootView(), R.id.tv_world_news_comment_detail_author_name);
        RelativeLayout book_layout = (RelativeLayout) ViewUtils.findView(getRootView(), R.id.rl_world_news_comment_detail_book);
        book_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without an event listener or its activity the tap is ignored. Otherwise it
                // records the book id in a stat event and opens the book detail page.
                if (getEvnetListener() == null || getEvnetListener().getFromActivity() == null) {
                    return;
                }
                HashMap<String, String> statParams = new HashMap<>();
                statParams.put("bid", mBookid + "");
                RDM.stat("event_Z639", statParams, ReaderApplication.getApplicationImp());
                JumpUtil.openBookDetail(getEvnetListener().getFromActivity(), String.valueOf(mBookid), (String) null, (Bundle) null, (JumpActivityParameter) null);
            }
        });
        UserCircleImageView avatar_img = (UserCircleImageView) ViewUtils.findView(getRootView(), R.id.avatar_img);
        ImageView avatar_img_mask = (ImageView) ViewUtils.findView(getRootView(), R.id.avatar_img_mask);

        LinearLayout follow_ll = (LinearLayout) ViewUtils.findView(getRootView(), R.id.dofollow_ll);
        // Shows the follow state from the parsed user before any tap can change it.
        updateFocusButton(contentUserNode.followState);
        follow_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is true for states 1 and 2 and false for 0 and 3. It and the mapped
                // user type (0 becomes 1, anything else 2) go to FollowManager unchanged.
                boolean add = contentUserNode.followState == 1 || contentUserNode.followState == 2;
                String qdUserId = contentUserNode.uid;
                int userType = contentUserNode.userType == 0 ? 1 : 2;
                FollowManager.getInstance().changeFollowState(getEvnetListener().getFromActivity(), userType, qdUserId, "", add, 2, new FollowManager.FollowCallback() {
                    @Override
                    public void onStateChanged(int followState) {
                        // The new state is shown first and then doReSave is run. A JSONException
                        // from the save is only printed and does not undo the displayed state.
                        updateFocusButton(followState);
                        try {
                            doReSave();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                RDM.stat("event_z509", null, ReaderApplication.getApplicationImp());
            }
        });

        setAvatarImage(avatar_img, contentUserNode.avatarUrl,contentUserNode.authorId, null);
        // Taps are taken by the mask laid over the avatar. They lead to the same page as tapping
        // the name.
        avatar_img_mask.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goToAuthorOrUserCenterPage();
            }
        });

        TextView user_name = (TextView) ViewUtils.findView(getRootView(), R.id.tv_world_news_comment_detail_reward_person_name);
        // Red-name users get a different color state list; everyone else gets the default
        // selector.
        if (contentUserNode.isRedName) {
            user_name.setTextColor(ReaderApplication.getApplicationImp().getResources().getColorStateList(R.color.fans_gift_nickname_red_name_textcolor));
        } else {
            user_name.setTextColor(ReaderApplication.getApplicationImp().getResources().getColorStateList(R.color.usename_textcoolor_selector));
        }
        user_name.setText(contentUserNode.nickname);
        user_name.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goToAuthorOrUserCenterPage();
            }
        });

        customUserMark();

        // Runs only on the first bind and only when the root has the intro TextView.
        if(!hasShow&&!ViewUtils.isViewMissing(getRootView(), R.id.colcard3_bookinfo_intro)){
            hasShow = true;
            final ImageView image = (ImageView) ViewUtils.findView(getRootView(), R.id.colcard3_bookinfo_intro_arrow_down);
            final TextView tv = (TextView) ViewUtils.findView(getRootView(), R.id.colcard3_bookinfo_intro);
            RelativeLayout intro_rl = (RelativeLayout) ViewUtils.findView(getRootView(), R.id.rl_book_intro);
            // Resetting both flags lets the layout listener below do the first truncation check
            // once the text has been measured.
            isLayouted = false;
            isMortIntro = false;
            // Empty content hides the whole intro block, but the text is still set to it below.
            if (TextUtils.isEmpty(mContent)) {
                intro_rl.setVisibility(View.GONE);
            }
            tv.setText(mContent);
            // 防止初始化的点击事件
            tv.setEnabled(false);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isMortIntro) {
                        // Expanding lifts the limit to 100 lines and restores the full content.
                        tv.setMaxLines(INTRO_MAX_LINES_WITHOUT_DOWN);
                        String intro = mContent;
                        tv.setText(intro);
                        image.setBackgroundResource(R.drawable.world_news_comment_detail_arrow_up);
                        // Uses the layout of the full text. If the last line ends right of the
                        // arrow's left edge and below its top edge, getExLine adds a newline so
                        // the text clears the arrow. For example, a right edge of 300 past an
                        // arrow left of 280 and a bottom of 120 past an arrow top of 100 add "\n".
                        int lastLineNum = tv.getLayout().getLineCount() - 1;
                        if (lastLineNum >= 0) {
                            float lastLineTextRight = tv.getLayout().getLineRight(lastLineNum);
                            float lastLineTextBottom = tv.getLayout().getLineBottom(lastLineNum);

                            float arrowMarginLeft = image.getLeft();
                            float arrowMarginTop = image.getTop();
                            intro += getExLine(lastLineTextRight, lastLineTextBottom, arrowMarginLeft, arrowMarginTop);
                            tv.setText(intro);
                        }
                        isMortIntro = false;
                        RDM.stat("event_B140", null, ReaderApplication.getApplicationImp());
                    } else {
                        // 收起简介
                        tv.setMaxLines(INTRO_MAX_LINES_WITH_DOWN);
                        String strTmp = null;
                        // The cut is at the end of line min(lineCount-1, 4), minus 10 characters.
                        // If that line ends at char 200, the text becomes chars 0 to 189 plus
                        // "...". At 10 characters or fewer, the whole text is kept and "..." is
                        // appended.
                        try {
                            int firstLineTextStart = tv.getLayout().getLineStart(0);
                            int lineNum = tv.getLineCount() - 1;
                            int lastLineNum = Math.min(lineNum, INTRO_MAX_LINES_WITH_DOWN - 1);
                            int lastLineTextEnd = tv.getLayout().getLineEnd(lastLineNum);
                            strTmp = tv.getText().toString();
                            if (lastLineTextEnd > 10 && strTmp.length() > 10) {
                                strTmp = strTmp.substring(firstLineTextStart, lastLineTextEnd - 10);
                            }
                            strTmp += "...";
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        tv.setText(strTmp);
                        image.setBackgroundResource(R.drawable.world_news_comment_detail_arrow_down);
                        isMortIntro = true;
                    }
                }
            });
            // Stays registered for every later layout pass. isLayouted makes every call after the
            // first do nothing.
            ViewTreeObserver vto2 = tv.getViewTreeObserver();
            vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    if (!isLayouted) {
                        int lineNum = tv.getLineCount();
                        if (lineNum > INTRO_MAX_LINES_WITH_DOWN) {
                            tv.setMaxLines(INTRO_MAX_LINES_WITH_DOWN);
                            // 获取文字的起始位置
                            int firstLineTextStart = tv.getLayout().getLineStart(0);
                            // 获取文字的结束位置
                            int lastLineTextEnd = tv.getLayout().getLineEnd(INTRO_MAX_LINES_WITH_DOWN - 1);
                            String strTmp = tv.getText().toString();
                            if (lastLineTextEnd > 10 && strTmp.length() > 10) {
                                strTmp = strTmp.substring(firstLineTextStart, lastLineTextEnd - 10);
                            }
                            strTmp += "...";
                            tv.setText(strTmp);
                            image.setVisibility(View.VISIBLE);
                            tv.setEnabled(true);
                            isMortIntro = true;
                        } else {
                            // Text on a single line is centered; 2 to 5 lines keep their gravity.
                            if (lineNum == 1) {
                                tv.setGravity(Gravity.CENTER_HORIZONTAL);
                            }
                            isMortIntro = false;
                        }
                        isLayouted = true;
                    }
                }
            });
        }

        book_name.setText(mBookName);
        title.setText(mTitle);
        author.setText(mAuthorName);

        // The cover URL comes from the book id alone; no image URL from the JSON is used.
        ImageLoader.getInstance(ReaderApplication.getApplicationImp())
                .displayImage(DensityUtil.getBookCoverUrl(mBookid), book_pic,
                        ImageOptions.getInstance().getDefaultOptions());
    }
    /**
     * Line limit while collapsed. It is also the threshold above which the intro gets truncated.
     */
    private int INTRO_MAX_LINES_WITH_DOWN = 5;
    /**
     * Line limit while expanded.
     */
    private int INTRO_MAX_LINES_WITHOUT_DOWN = 100;
    /**
     * Set once the first layout pass has checked the intro length.
     */
    private boolean isLayouted = false;
    /**
     * Gets the last line's right and bottom edges and the arrow's left and top edges. Returns "\n"
     * only when both text edges are strictly past the arrow's.
     */
    private String getExLine(float num1, float num2, float num3, float num4) {
        if (num1 > num3 && num2 > num4)
            return "\n";
        else
            return "";
    }
    /**
     * Writes the state onto contentUserNode first, so the next tap derives its flag from it, even
     * when the views are missing and nothing else happens. States 0 to 3 each set a style. Any
     * other value leaves the views as they were.
     */
    private void updateFocusButton(int followState) {
        contentUserNode.followState = followState;

        TextView followText = (TextView) ViewUtils.findView(getRootView(), R.id.dofollow_tv);
        ImageView followImage = (ImageView) ViewUtils.findView(getRootView(), R.id.img_focus);
        LinearLayout followLayout = (LinearLayout) ViewUtils.findView(getRootView(), R.id.dofollow_ll);
        if (followText == null || followImage == null || followLayout == null) {
            return;
        }
        if (contentUserNode.followState == 0) {
            followLayout.setBackgroundResource(R.drawable.selector_round_blue_button);
            followText.setText(R.string.follow);
            followImage.setVisibility(View.GONE);
            followLayout.setVisibility(View.VISIBLE);
        } else if (contentUserNode.followState == 1) {
            followLayout.setBackgroundResource(R.drawable.round_corner_rect_2dp_c801);
            followText.setText(R.string.followed);
            followImage.setVisibility(View.GONE);
            followLayout.setVisibility(View.VISIBLE);
        } else if (contentUserNode.followState == 2) {
            followLayout.setBackgroundResource(R.drawable.round_corner_rect_2dp_c801);
            followText.setText(R.string.follow);
            followImage.setVisibility(View.VISIBLE);
            followImage.setImageResource(R.drawable.mutual_followed);
            followLayout.setVisibility(View.VISIBLE);
        } else if (contentUserNode.followState == 3) {
            followLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Users with userType above 0 and a non-empty authorId open the author page. The URL is
     * formatted with authorId, nickname and avatarUrl as given, e.g. authorId "123" gives
     * "...authorId=123&realname=...". Everyone else opens the user center by uid. Exceptions on
     * the author path are only printed.
     */
    private void goToAuthorOrUserCenterPage() {
        if (contentUserNode != null && contentUserNode.userType > 0 && !TextUtils.isEmpty(contentUserNode.authorId)) {
            HashMap<String, String> statPrams = new HashMap<String, String>();
            statPrams.put("origin", "6");
            RDM.stat("event_D139", statPrams, ReaderApplication.getApplicationImp());
            String url = "uniteqqreader://nativepage/authors/mainpage?authorId=%s&realname=%s&iconUrl=%s";
            try {
                url = String.format(url, contentUserNode.authorId, contentUserNode.nickname, contentUserNode.avatarUrl);
                URLCenter.excuteURL(getEvnetListener().getFromActivity(), url, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            JumpUtil.openUserCenter(getEvnetListener().getFromActivity(), contentUserNode.uid, contentUserNode.nickname, contentUserNode.avatarUrl, null);
        }
    }

    public String getCommentId() {
        return mId;
    }

    public String getCommentUid() {
        // Throws if parseData has not set the user node.
        return contentUserNode.uid;
    }

    /**
     * An author gets only the author tag and every other mark is hidden. Otherwise up to four
     * marks show, in valueList priority, and the first visible one in specialView order loses its
     * left margin. The PK mark is always hidden.
     */
    private void customUserMark() {
        boolean year_month = contentUserNode.vipLevel > 0;
        boolean hasAuthor = contentUserNode.isAuthor != 0;
        boolean hasActiveLevel = contentUserNode.activityLevel > 0;
        // Fan level uses >= 0, so level 0 still shows a fans mark; only negative levels hide it.
        boolean hasFansLevel = contentUserNode.fanLevel >= 0;
        boolean hasUserGrade = contentUserNode.userLevel > 0;
        boolean hasAdmin = contentUserNode.adminType == 1;
        boolean bhasSeniorAdmin = contentUserNode.adminType == 2;
        boolean hasKol = !TextUtils.isEmpty(contentUserNode.kolInfo);
        // in the order of markViewList: admin, kol, year VIP (vipLevel 2), activity, fans, month VIP (1), grade
        boolean[] valueList = {hasAdmin || bhasSeniorAdmin, hasKol, year_month && contentUserNode.vipLevel == 2,
                hasActiveLevel, hasFansLevel, year_month && contentUserNode.vipLevel == 1, hasUserGrade};


        LinearLayout ll_user_mark = (LinearLayout) ViewUtils.findView(getRootView(), R.id.ll_user_mark);
        ImageView iv_pk_mark = (ImageView) ViewUtils.findView(ll_user_mark, R.id.iv_pk_mark);
        ImageView iv_author_mark = (ImageView) ViewUtils.findView(ll_user_mark, R.id.iv_author_mark);
        ImageView iv_admin_mark = (ImageView) ViewUtils.findView(ll_user_mark, R.id.iv_admin_mark);
        KOLLayout layout_kol_mark = (KOLLayout) ViewUtils.findView(ll_user_mark,R.id.layout_kol_mark);
        ImageView iv_year_vip_mark = (ImageView) ViewUtils.findView(ll_user_mark, R.id.iv_year_vip_mark);
        ImageView iv_act_level_mark = (ImageView) ViewUtils.findView(ll_user_mark, R.id.iv_act_level_mark);
        ImageView iv_fans_level_mark = (ImageView) ViewUtils.findView(ll_user_mark, R.id.iv_fans_level_mark);
        ImageView iv_month_vip_mark = (ImageView) ViewUtils.findView(ll_user_mark, R.id.iv_month_vip_mark);
        ImageView iv_user_level_mark = (ImageView) ViewUtils.findView(ll_user_mark, R.id.iv_user_level_mark);

        View[] markViewList = {
                iv_admin_mark, layout_kol_mark, iv_year_vip_mark, iv_act_level_mark, iv_fans_level_mark, iv_month_vip_mark,
                iv_user_level_mark
        };
        View[] specialView = {
                iv_act_level_mark, iv_fans_level_mark, iv_user_level_mark, iv_month_vip_mark, iv_year_vip_mark, iv_admin_mark, layout_kol_mark,
        };


        if (hasAuthor) {
            iv_author_mark.setVisibility(View.VISIBLE);
            iv_author_mark.setImageResource(R.drawable.bookclub_comment_user_tag_author);
            for (View item : markViewList) {
                item.setVisibility(View.GONE);
            }

            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) iv_author_mark.getLayoutParams();
            params.setMargins(0, params.topMargin, params.rightMargin, params.bottomMargin);
            iv_author_mark.setLayoutParams(params);

        } else {
            int visibleCount = 0;

            // For example, with admin, KOL, activity, fans and grade all true, admin, KOL,
            // activity and fans become visible. The count then reaches 4, so the grade mark is
            // hidden, and so are the false year and month VIP marks.
            for (int i = 0; i < valueList.length && i < markViewList.length; ++i) {
                if (valueList[i] && visibleCount < 4) {
                    markViewList[i].setVisibility(View.VISIBLE);
                    if (markViewList[i] == layout_kol_mark) {
                        // The KOL layout needs the host activity before its data is set.
                        layout_kol_mark.setFromActivity(getEvnetListener().getFromActivity());
                        layout_kol_mark.setData(contentUserNode.kolInfo, 0);
                    } else if (markViewList[i] == iv_act_level_mark) {
                        iv_act_level_mark.setImageResource(getActivityLevelIconId(contentUserNode.activityLevel));
                    } else if (markViewList[i] == iv_fans_level_mark) {
                        iv_fans_level_mark.setImageResource(
                                getFanLevelIconId(contentUserNode.fanLevel));
                    } else if (markViewList[i] == iv_user_level_mark) {
                        iv_user_level_mark.setImageLevel(DensityUtil.getUserLevelIconLevel(contentUserNode.userLevel));
                    }
                    visibleCount++;
                } else {
                    markViewList[i].setVisibility(View.GONE);
                }
            }

            if (visibleCount > 0) {
                // specialView order differs from markViewList. With admin and fans both visible,
                // the fans mark is found first and gets the zero left margin.
                for (View item : specialView) {
                    if (item.getVisibility() == View.VISIBLE) {
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) item.getLayoutParams();
                        params.setMargins(0, params.topMargin, params.rightMargin, params.bottomMargin);
                        item.setLayoutParams(params);
                        break;
                    }
                }
            }
            iv_author_mark.setVisibility(View.GONE);
        }

        iv_pk_mark.setVisibility(View.GONE);
    }

    /**
     * One parsed part list per content line, filled by parseData.
     */
    ArrayList<List<ContentParser.ContentPart>> mViewNodeList = new ArrayList<>();

    /**
     * Appends one view per part to content_container. The top margin of a text view depends on
     * lastType: -1 gives 0dp, text 15dp, image 17dp, -2 16dp, anything else 0dp. Book parts do not
     * change lastType, so text after a book is spaced by the part before that book.
     */
    private void createRichTextContentView(List<ContentParser.ContentPart> ParseInfo) {
        LinearLayout layout = (LinearLayout) ViewUtils.findView(getRootView(), R.id.content_container);
        for (ContentParser.ContentPart item : ParseInfo) {
            switch (item.type) {
                case 0://文字
                    String strForNormalText = "";
                    SpannableStringBuilder spannableStringBuilder = createSpannableText(item);
                    SpannedString str = new SpannedString(strForNormalText);
                    // Concatenating with an empty SpannedString keeps the spans. The cast relies
                    // on TextUtils.concat returning a SpannedString when a piece is spanned.
                    SpannedString string = (SpannedString) TextUtils.concat(str, spannableStringBuilder);
                    TextView tv = createTextViewNode(string);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    if (lastType == -1) {
                        params.setMargins(0, DensityUtil.dp2px(0), 0, 0);
                    } else if (lastType == 0) {
                        params.setMargins(0, DensityUtil.dp2px(15), 0, 0);
                    } else if (lastType == 1) {
                        params.setMargins(0, DensityUtil.dp2px(17), 0, 0);
                    } else if (lastType == -2) {
                        params.setMargins(0, DensityUtil.dp2px(16), 0, 0);
                    } else {
                        params.setMargins(0, DensityUtil.dp2px(0), 0, 0);
                    }
                    // A content of one part is centered in the container.
                    if (ParseInfo.size() == 1) {
                        params.gravity = Gravity.CENTER;
                    }
                    tv.setLayoutParams(params);
                    layout.addView(tv);
                    lastType = 0;
                    break;
                case 1://图片
                    String url = item.text;
                    // The image is added at once without size parameters. Its height is set only
                    // when Glide delivers a bitmap.
                    final ImageView imageView = new ImageView(getRootView().getContext());
                    layout.addView(imageView);
                    lastType = 1;
                    ImageLoader.getInstance(getEvnetListener().getFromActivity())
                            .displayImage(url, imageView,ImageOptions.getInstance().getDefaultOptions(),
                                    new RequestListener<String, GlideDrawable>() {
                                        @Override
                                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {

                                            if (resource instanceof GlideBitmapDrawable) {
                                                GlideBitmapDrawable result = (GlideBitmapDrawable) resource;
                                                // Scales the height to the content width while
                                                // keeping the aspect ratio. For example, an 800x600
                                                // bitmap with maxWidth 700 gives 600*700/800 = 525
                                                // px, using integer division.
                                                if (result != null && result.getBitmap() != null) {
                                                    int width = result.getBitmap().getWidth();
                                                    int maxWidth = AppConstants.screenWidth - ReaderApplication.getApplicationImp().getResources().getDimensionPixelOffset(R.dimen.comment_detail_content_pic_padding)*2;
                                                    int height = result.getBitmap().getHeight() * (maxWidth) / width;
                                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
                                                    params.setMargins(0, DensityUtil.dp2px(17), 0, 0);
                                                    imageView.setLayoutParams(params);
                                                }
                                            }
                                            // Returning false lets Glide put the drawable into the
                                            // view itself.
                                            return false;
                                        }
                                    }
                            );
                    break;
                case 2://书

                    // A book part carries a JSON string and is shown as a book card with 10dp
                    // above and below.
                    LinearLayout.LayoutParams paramsBook = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    paramsBook.setMargins(0, DensityUtil.dp2px(10), 0, DensityUtil.dp2px(10));
                    View bookView = createBookViewNode(item.text, layout);
                    layout.addView(bookView, paramsBook);
                    break;
            }
        }
        if (!TextUtils.isEmpty(null)) {
            TextView tv = createTextViewNode(null);
            layout.addView(tv);
        }
    }

    /**
     * Builds a content TextView. The text is copied, trimmed of leading and trailing newlines,
     * given tap spans over book titles and run through emotion parsing at 15dp. LinkMovementMethod
     * is what makes the URL and book-title spans respond to taps.
     */
    private TextView createTextViewNode(Spanned spanned) {
        TextView tv = new TextView(getRootView().getContext());
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        stringBuilder.append(spanned);
        SpannableStringBuilder builder = trimSpannable(stringBuilder);
        CharSequence sp = spanBookName(builder);
        int size = 15;
        tv.setText(EmotionHelper.parseEmotion(getRootView().getContext(), sp,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, ReaderApplication.getApplicationImp().getResources().getDisplayMetrics()), 1.0f, 0));
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ReaderApplication.getApplicationImp().getResources().getDimensionPixelOffset(R.dimen.text_size_class_4));
        tv.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.text_color_c101));
        // Extra line spacing comes from a dimen, with the multiplier left at 1.0.
        float lineSpaceExtra = ReaderApplication.getApplicationImp().getResources().getDimension(R.dimen.bookclub_detail_card_content_line_space);
        float lineSpaceMultiplier =1.0f;
        tv.setLineSpacing(lineSpaceExtra, lineSpaceMultiplier);
        return tv;
    }

    /**
     * Type of the last part rendered: -1 before any, 0 after text, 1 after an image. It is a
     * field, so it carries over between calls to createRichTextContentView.
     */
    int lastType = -1;

    /**
     * Every span covers the whole part text. The color and size fall back to resource defaults
     * when the part gives 0. A part textSize in dp is converted to pixels. A URL turns the text
     * into a link whose tap goes through URLCenter with the host activity, not the default URLSpan
     * handling.
     */
    private SpannableStringBuilder createSpannableText(final ContentParser.ContentPart part) {
        SpannableStringBuilder style = new SpannableStringBuilder();
        style.append(part.text);
        //设置颜色
        if (part.color != 0) {
            style.setSpan(new ForegroundColorSpan(part.color), 0, part.text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            style.setSpan(new ForegroundColorSpan(getRootView().getResources().getColor(R.color.text_color_c102)), 0, part.text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        //设置字体大小
        if (part.textSize > 0) {
            style.setSpan(new AbsoluteSizeSpan((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, part.textSize, ReaderApplication.getApplicationImp().getResources().getDisplayMetrics())), 0, part.text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            int size = ReaderApplication.getApplicationImp().getResources().getDimensionPixelSize(R.dimen.text_size_class_3);
            style.setSpan(new AbsoluteSizeSpan(size), 0, part.text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (part.bold) {
            style.setSpan(new StyleSpan(Typeface.BOLD), 0, part.text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (!TextUtils.isEmpty(part.url)) {
            style.setSpan(new URLSpan(part.url) {

                @Override
                public void onClick(View widget) {
                    try {
                        URLCenter.excuteURL(getEvnetListener().getFromActivity(), part.url, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }, 0, part.text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return style;
    }

    /**
     * Wraps each text from an opening bracket 《 to the next closing bracket 》 in a span whose tap
     * opens a search for the text between them. Matching is not nested: "《a《b》" gives the keywords
     * "a《b" and "b", both ending at the same 》. At most 100 spans are made, and the search stops
     * at the first opening bracket without a later closing one.
     */
    private CharSequence spanBookName(CharSequence source) {
        SpannableString spannableString = new SpannableString(source);
        int pos = 0;
        int count = 0;
        while (pos > -1 && count < 100) {
            pos = TextUtils.indexOf(spannableString, '\u300a', pos);
            if (pos < 0) {
                break;
            }
            try {
                count++;
                int old = pos;
                int pos2 = TextUtils.indexOf(spannableString, '\u300b', pos);
                if (pos2 <= 0) {
                    break;
                }
                String keyword = spannableString.subSequence(old + 1, pos2).toString();
                BookNameClickSpan span = new BookNameClickSpan() {

                    @Override
                    public void onClick(final View view) {
                        // Marks the span pressed and redraws. After 100 ms a Handler on the
                        // calling thread clears the mark and redraws again.
                        pressed = true;
                        view.postInvalidate();
                        Intent intent = new Intent();
                        intent.setClass(getRootView().getContext(), NativeBookStoreSearchActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("searchkey", keyword);
                        intent.putExtra("searchbackstate", 0);
                        getRootView().getContext().startActivity(intent);
                        RDM.stat("event_C276", null, ReaderApplication.getApplicationImp());
                        (new Handler()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pressed = false;
                                view.postInvalidate();
                            }
                        }, 100);
                    }
                };
                span.pressed = false;
                span.keyword = keyword;
                // The span covers both brackets, from the opening one through pos2 + 1.
                spannableString.setSpan(
                        span,
                        old, pos2 + 1,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                RDM.stat("event_C275", null, ReaderApplication.getApplicationImp());
                // The next search starts just after this opening bracket, which is what lets
                // overlapping titles each get a span.
                pos = old + 1;
            } catch (Exception e) {
                // Any exception ends the scan, but spans already set are kept.
                pos = -1;
            }
        }
        return spannableString;
    }

    /**
     * Counts leading and then trailing "\n" on a String copy, then deletes them from the builder
     * itself so the spans stay. For example, "\n\nab\n" becomes "ab". Text made only of newlines
     * is emptied by the leading pass. Returns the same mutated builder.
     */
    public SpannableStringBuilder trimSpannable(SpannableStringBuilder source) {
        if (source == null) return null;

        String spannedString = source.toString();

        int leadingBreaks = 0;
        while (spannedString.length() > 0 && spannedString.startsWith("\n")) {
            spannedString = spannedString.substring(1);
            leadingBreaks++;
        }

        int trailingBreaks = 0;
        while (spannedString.length() > 0 && spannedString.endsWith("\n")) {
            spannedString = spannedString.substring(0, spannedString.length() - 1);
            trailingBreaks++;
        }

        source.delete(0, leadingBreaks);
        source.delete(source.length() - trailingBreaks, source.length());
        return source;
    }

    /**
     * Inflates a book card and fills it from a JSON string with title, category, author, bid and
     * scoreInfo. Empty input returns null before the stat event fires. Any exception returns the
     * partly filled view.
     */
    private View createBookViewNode(String bookStr, ViewGroup parent) {
        View view = LayoutInflater.from(getRootView().getContext()).inflate(R.layout.localstore_card_selected_comment_bookinfo, parent, false);
        try {
            final View info_view = view.findViewById(R.id.bookinfo_view);
            final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) info_view.getLayoutParams();
            lp.setMargins(0, 0, 0, 0);
            info_view.setLayoutParams(lp);

            if (TextUtils.isEmpty(bookStr)) {
                return null;
            }
            JSONObject jso = new JSONObject(bookStr);
            final String title = jso.optString("title");
            final String category = jso.optString("category");
            final String author = jso.optString("author");
            final long bookId = jso.optLong("bid");
            JSONObject scoreInfo = jso.optJSONObject("scoreInfo");
            // Without scoreInfo the score is "0" and the rating text stays empty. A positive
            // score, e.g. "4.5", sets a 4.5 rating and shows scoretext followed by "分". A
            // non-numeric score throws here and the later fields stay unfilled.
            final String score = scoreInfo != null ? scoreInfo.optString("score", "0") : "0";
            final String scoretext = scoreInfo != null ? scoreInfo.optString("scoretext") : null;

            info_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JumpUtil.openBookDetail(getEvnetListener().getFromActivity(), String.valueOf(bookId), null, null, null);
                    RDM.stat("event_C73", null, ReaderApplication.getApplicationImp());
                }
            });

            ImageView logo = (ImageView) view.findViewById(R.id.bookinfo_cover);
            ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(DensityUtil.getBookCoverUrl(bookId), logo, ImageOptions.getInstance().getDefaultOptions());

            TextView titleV = (TextView) view.findViewById(R.id.bookinfo_name);
            titleV.setText(title);

            RatingBar sroreBar = (RatingBar) view.findViewById(R.id.bookinfo_ratingbar);
            sroreBar.setRating(Float.valueOf(score));
            TextView scoreS = (TextView) view.findViewById(R.id.bookinfo_ratingbar_text);
            if (Float.valueOf(score) > 0)
                scoreS.setText(scoretext + "分");
            else
                scoreS.setText("");

            TextView typeV = (TextView) view.findViewById(R.id.bookinfo_type);
            typeV.setText(category);
            TextView authorV = (TextView) view.findViewById(R.id.bookinfo_author);
            authorV.setText(author);
            TextView readBtn = (TextView) view.findViewById(R.id.bookinfo_read);
            // The read button opens the reader directly; the rest of the card opens the book
            // detail page.
            readBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoReaderPage(getEvnetListener().getFromActivity(), bookId);
                    RDM.stat("event_C247", null, ReaderApplication.getApplicationImp());
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        RDM.stat("event_C246", null, ReaderApplication.getApplicationImp());
        return view;
    }

    /**
     * Opens the reader with the book id passed as the "filepath" string and the online flag set.
     * CLEAR_TOP is used so an existing reader activity in the stack is reused with those above it
     * removed.
     */
    private void gotoReaderPage(Activity from, long bid) {
        Intent intent = new Intent();
        intent.setClass(from, ReaderPageActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("com.qq.reader.OnlineTag", (Parcelable) null);
        intent.putExtra("filepath", String.valueOf(bid));
        intent.putExtra("com.qq.reader.fromonline", true);
        from.startActivity(intent);
    }

}
