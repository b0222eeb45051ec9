package com.qq.reader.module.qmessage.data.impl;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.emotion.EmotionHelper;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptions;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.widget.UserCircleImageView;
import com.ixlefen.fangtang.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * Message card for a writer's dynamic post: sender avatar and badges, relative time, reply text,
 * the quoted post, an optional image thumbnail and the source book name.
 */
public class MessageWriterDynamicCard extends MessageBaseCard {

    public MessageWriterDynamicCard(NativePage nativePage) {
        super(nativePage);
    }

    String mNickname;
    String mTitle;
    String mIconUrl;
    String mContentContext;
    String mBookName;
    String mUserId;
    String mAuthorId;
    int mVipStatus;
    int isManito;
    String imgUrl;
    int imgCount;
    String mReplyContent;
    String replyExt;
    long uin;
    int subtype;
    int isReplyAuthor;

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        // The payload must carry a "data" object. "sender" is optional; without it the sender
        // fields stay unset.
        super.parseData(json);
        JSONObject data = json.optJSONObject("data");
        mBookName = data.optString("bname");
        mContentContext = data.optString("context");
        imgUrl = data.optString("img");
        imgCount = data.optInt("imgCnt");
        mReplyContent = data.optString("reply");
        replyExt = data.optString("replyExt");
        uin = data.optLong("uin");
        isReplyAuthor = data.optInt("isAuthor");

        JSONObject sender = data.optJSONObject("sender");
        if (sender != null) {
            mAuthorId = sender.optString("authorid");
            mUserId = sender.optString("userid");
            mIconUrl = sender.optString("icon");
            isManito = sender.optInt("isManito");
            mNickname = sender.optString("nickname");
            mTitle = sender.optString("title");
            mVipStatus = sender.optInt("vipStatus");
        }
        // subtype is read from the top-level object, not from "data".
        subtype = json.optInt("subtype");
        return true;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.message_writer_dynamic_layout;
    }

    @Override
    public void attachView() {
        View root = getRootView();
        if (root != null) {
            UserCircleImageView ivIcon =
                ViewUtils.findView(getRootView(), R.id.iv_icon_writer_dynamic);
            TextView tvNickName =
                ViewUtils.findView(getRootView(), R.id.tv_nickname_writer_dynamic);
            ImageView ivAuthor =
                ViewUtils.findView(getRootView(), R.id.iv_author_writer_dynamic);
            ImageView ivMonth =
                ViewUtils.findView(getRootView(), R.id.iv_month_writer_dynamic);
            ImageView ivOther =
                ViewUtils.findView(getRootView(), R.id.iv_other_writer_dynamic);
            TextView tvTime =
                ViewUtils.findView(getRootView(), R.id.tv_time_writer_dynamic);

            TextView tvContent =
                ViewUtils.findView(getRootView(), R.id.tv_content_writer_dynamic);
            TextView tvTitle =
                ViewUtils.findView(getRootView(), R.id.tv_title_writer_dynamic);
            RelativeLayout rlImgCount =
                ViewUtils.findView(getRootView(), R.id.rl_img_count_dynamic);
            ImageView ivImage =
                ViewUtils.findView(getRootView(), R.id.iv_img_count_dynamic);
            TextView tvCount =
                ViewUtils.findView(getRootView(), R.id.tv_count_dynamic);
            TextView tvDesc =
                ViewUtils.findView(getRootView(), R.id.tv_desc_dynamic);
            TextView tvSource =
                ViewUtils.findView(getRootView(), R.id.tv_source_writer_dynamic);

            boolean isManito = false;
            // The option set chosen here is reused for the post thumbnail below, so manito cards
            // load both images with the manito options.
            ImageOptions options = ImageOptions.getInstance().getDefaultOptions();
            if (this.isManito == 1) {
                isManito = true;
                options = ImageOptions.getInstance().getAvatarOptions();
            }
            ImageLoader.getInstance(getEvnetListener().getFromActivity())
                .displayImage(mIconUrl, ivIcon, options);

            // The local flag is reassigned above, so the click listener needs this final copy.
            final boolean finalIsManito = isManito;
            ivIcon.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    JumpUtil.goUserOrAuthorCenter(getEvnetListener().getFromActivity(),
                        finalIsManito, finalIsManito ? mAuthorId : mUserId, mIconUrl, mNickname);

                    RDM.stat("event_Z574", null,
                        ReaderApplication.getApplicationImp());
                }
            });
            if (!TextUtils.isEmpty(mNickname)) {
                tvNickName.setText(mNickname);
            }
            else {
                tvNickName.setText("");
            }

            // mTitle is read as "fanLevel,authorFlag", for example "5,0" or "3,1", and must hold
            // at least two integer parts when set; without a title the badge is hidden. An author
            // flag of 1 shows the author tag. Otherwise fan levels 0 to 10 show their level icon
            // and any other level hides the badge.
            String[] temp = TextUtils.isEmpty(mTitle) ? null : mTitle.split(",");
            if (temp == null) {
                ivAuthor.setVisibility(View.GONE);
            }
            else if (Integer.valueOf(temp[1]) == 1) {
                ivAuthor.setVisibility(View.VISIBLE);
                ivAuthor.setImageResource(
                    R.drawable.bookclub_comment_user_tag_author);
            }
            else {
                int fanLevel = Integer.valueOf(temp[0]);
                if (fanLevel >= 0 && fanLevel <= 10) {
                    ivAuthor.setVisibility(View.VISIBLE);
                    ivAuthor.setImageResource(getFanLevelIconId(fanLevel));
                }
                else {
                    ivAuthor.setVisibility(View.GONE);
                }
            }
            showTime(tvTime);

            // An empty reply hides the content line instead of showing blank text.
            if (!TextUtils.isEmpty(mReplyContent)) {
                tvContent.setText(EmotionHelper.parseEmotion(
                    ReaderApplication.getApplicationImp(), mReplyContent,
                    tvContent.getTextSize()));
            }
            else {
                tvContent.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(replyExt)) {
                tvTitle.setText(EmotionHelper.parseEmotion(
                    ReaderApplication.getApplicationImp(), replyExt,
                    tvTitle.getTextSize()));
                tvTitle.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {

                        // A positive uin wins over the card URL. The URL is only tried when uin is
                        // 0 or less.
                        if (uin > 0) {
                            goToAuthorOrUserCenterPage();
                        }
                        else if (!TextUtils.isEmpty(getURL())) {
                            // Jump failures are caught and printed so a bad URL cannot crash the
                            // click.
                            try {
                                URLCenter.excuteURL(
                                    getEvnetListener().getFromActivity(),
                                        getURL());
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
            else {
                tvTitle.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(imgUrl)) {
                rlImgCount.setVisibility(View.VISIBLE);
                ImageLoader.getInstance(getEvnetListener().getFromActivity())
                    .displayImage(imgUrl, ivImage, options);

                // The badge counts the images beyond the one shown. imgCount 3 shows "+2", and 0
                // or 1 hides the badge.
                if (imgCount >= 2) {
                    tvCount.setText("+".concat(String.valueOf(imgCount - 1)));
                }
                else {
                    tvCount.setVisibility(View.GONE);
                }
                // With a thumbnail the description is fixed at 50dp tall. Without one it wraps its
                // content and gets 14dp horizontal and 6dp vertical padding.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvDesc.getLayoutParams();
                params.height = DensityUtil.dip2px(50);
                tvDesc.setLayoutParams(params);
            } else {
                rlImgCount.setVisibility(View.GONE);
                int padding = DensityUtil.dip2px(14);
                int paddingVertical = DensityUtil.dip2px(6);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvDesc.getLayoutParams();
                params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                tvDesc.setPadding(padding, paddingVertical, padding, paddingVertical);
                tvDesc.setLayoutParams(params);
            }

            if (!TextUtils.isEmpty(mContentContext)) {
                tvDesc.setText(EmotionHelper.parseEmotion(
                    ReaderApplication.getApplicationImp(), mContentContext,
                    tvDesc.getTextSize()));
            }
            else {
                tvDesc.setText("");
            }

            if (!TextUtils.isEmpty(mBookName)) {
                tvSource.setText(mBookName);
            }
            else {
                tvSource.setText("");
            }

            if (!TextUtils.isEmpty(getURL())) {
                // The URL is captured when the view is attached, so later changes to it do not
                // affect this listener.
                final String url = getURL();
                root.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        try {
                            URLCenter
                                .excuteURL(getEvnetListener().getFromActivity(),
                                    url);

                            RDM.stat("event_Z573", null,
                                ReaderApplication.getApplicationImp());
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            // The long press hands the message id to the event listener under "MessageID".
            // Returning true consumes it, so the normal click does not also fire.
            root.setOnLongClickListener(new View.OnLongClickListener() {
                @Override public boolean onLongClick(View view) {
                    EventListener eventListener = getEvnetListener();
                    if (eventListener != null) {
                        Bundle bundle = new Bundle();
                        bundle.putLong("MessageID", getMessageId());
                        eventListener.doFunction(bundle);
                    }

                    return true;
                }
            });
        }
        // This exposure stat fires even when there is no root view.
        RDM.stat("event_Z572", null, ReaderApplication.getApplicationImp());
    }

    /**
     * Picks a relative label from the seconds elapsed. Under 60 s, or any future time, gives "刚刚".
     * 150 s gives "2分钟前". Older messages compare DAY_OF_YEAR for today, yesterday and the day
     * before, and fall back to "MM-dd HH:mm".
     */
    private void showTime(TextView textView) {
        long richTime = getMessageTime();
        long d = (System.currentTimeMillis() - richTime) / 1000; // 毫秒转换秒

        Date date = new Date(richTime);
        Calendar calCompare = Calendar.getInstance();
        calCompare.setTime(date);
        int comparedDate = calCompare.get(Calendar.DAY_OF_YEAR);

        Date dateCurrent = new Date(System.currentTimeMillis());
        Calendar calCurrent = Calendar.getInstance();
        calCurrent.setTime(dateCurrent);
        int currentDay = calCurrent.get(Calendar.DAY_OF_YEAR);

        if (d < 60) {
            textView.setText("刚刚");
        }
        else if (d >= 60 && d < 3600) {
            int minute = (int) (d / 60);
            textView.setText(minute + "分钟前");
        }
        else if (currentDay == comparedDate) {
            textView.setText("今天" + (new SimpleDateFormat("HH:mm")
                .format(date)));
        }
        else if (currentDay - comparedDate == 1) {
            textView.setText("昨天" + (new SimpleDateFormat("HH:mm")
                .format(date)));
        }
        else if (currentDay - comparedDate == 2) {
            textView.setText("前天" + (new SimpleDateFormat("HH:mm")
                .format(date)));
        }
        else {
            textView.setText(
                (new SimpleDateFormat("MM-dd HH:mm").format(date)));
        }
    }

    /**
     * 是否为通知类型
     */
    private boolean isNotifyType(int cardType) {
        return cardType == 269;
    }

    /**
     * With isReplyAuthor 1, uin opens the author home page. Otherwise it opens the user center. In
     * either case the null arguments become the literal text "null" through %s.
     */
    private void goToAuthorOrUserCenterPage() {
        String url;
        if (isReplyAuthor == 1) {
            url = String.format(
                "uniteqqreader://nativepage/authors/mainpage?authorId=%s&realname=%s&iconUrl=%s",
                uin, null, null);
        }
        else {
            url = String.format(
                "uniteqqreader://nativepage/client/usercenterpage?userId=%s&userNickName=%s&userIconUrl=%s",
                uin, null, null);
        }
        try {
            URLCenter.excuteURL(getEvnetListener().getFromActivity(), url, null);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
