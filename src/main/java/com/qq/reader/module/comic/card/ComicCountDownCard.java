/*
 * Builds a limited-time card. parseData maps the JSON with Gson into a block of price items and
 * reads its end time. attachView fills the title, inserts one inflated row per item, wires the
 * more link and starts a countdown that shows hours, minutes and seconds every second until the
 * end time. Inflated rows are tagged, so a later attachView on the same root removes them before
 * adding fresh ones. startCountDown, cancelCountDownTimer and onCardShouldDestroy share one timer
 * field, and when the timer finishes it asks the event listener for a feed refresh.
 */
package com.qq.reader.module.comic.card;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptions;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.module.comic.entity.ComicColumnBlock;
import com.qq.reader.module.comic.entity.ComicPriceInfo;
import com.ixlefen.fangtang.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ComicCountDownCard extends BaseCard {
    /**
     * Stays null until parseData runs, and attachView does nothing while it is null.
     */
    private ComicColumnBlock<ComicPriceInfo> comicColumnInfo;
    private TextView mTvCountDownHour;
    private View mCountDownll;

    /**
     * Compared with System.currentTimeMillis. It keeps its previous value (0 at first) when the
     * end time string is not a number, which makes startCountDown hide the countdown.
     */
    private long mEndTime;
    private TextView mTvCountDownMin;
    private TextView mTvCountDownSec;
    /**
     * Only one timer runs per card, because startCountDown cancels this one before replacing it.
     */
    private CountDownTimer mCountDownTimer;
    /**
     * Written by formatLongToTimeStr and read straight after in onTick.
     */
    private String mHourString;
    private String mMinString;
    private String mSecString;
    private Handler handler;
    /**
     * Marks rows inflated by addItemView so that removeItemView can tell them apart from the
     * layout's fixed children.
     */
    private static final String COMIC_COUNT_DOWN_ITEM = "COMIC_COUNT_DOWN_ITEM";


    public ComicCountDownCard(NativePage nativePage, String str) {
        super(nativePage, str);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.comic_limit_free_card_layout;
    }

    /**
     * Returns true only when the block has items. A NumberFormatException from the end time is
     * printed and swallowed, so the card can still show, with its countdown hidden.
     */
    @Override
    protected boolean parseData(JSONObject jSONObject) throws Exception {
        Gson gson = new Gson();
        comicColumnInfo = gson.fromJson(jSONObject.toString(), new TypeToken<ComicColumnBlock<ComicPriceInfo>>(){}.getType());
        try{
           mEndTime = Long.parseLong(comicColumnInfo.getEndTime());
        }catch (NumberFormatException e){
            e.printStackTrace();
        }
        return comicColumnInfo.getItemCount() > 0;
    }

    /**
     * Needs a LinearLayout root because rows are inserted by child index; any other view type is
     * left untouched.
     */
    @Override
    public void attachView(View view) {
        if(comicColumnInfo == null) return;
        if(view instanceof LinearLayout) {
            TextView tvName = (TextView) ViewUtils.findView(view,R.id.tv_comic_card_title_name);
            TextView tvFace = (TextView) ViewUtils.findView(view, R.id.tv_comic_card_title_face);
            TextView tvDes = (TextView) ViewUtils.findView(view, R.id.tv_comic_card_title_des);
            tvName.setText(comicColumnInfo.getTitle());

            tvFace.setText(comicColumnInfo.getTitleFace());

            tvDes.setText(comicColumnInfo.getTitleDesc());


            // Kept in fields because the timer callbacks update these views after this method
            // returns.
            mTvCountDownHour = (TextView) view.findViewById(R.id.feed_countdown_hour);
            mTvCountDownMin = (TextView) view.findViewById(R.id.feed_countdown_minute);
            mTvCountDownSec = (TextView) view.findViewById(R.id.feed_countdown_second);
            mCountDownll = view.findViewById(R.id.feed_countdown_ll);
            LinearLayout linearLayout = (LinearLayout) view;
            //这里线重移除再添加
            removeItemView(linearLayout);
            addItemView(linearLayout);

            setMoreView(linearLayout);
            // Runs on every attach and cancels any running timer first, so repeated binds restart
            // a single timer instead of stacking several.
            startCountDown();
        }
    }

    /**
     * Collects the tagged children first and removes them afterwards, because removing while
     * indexing up to getChildCount would shift later children and skip some.
     */
    private void removeItemView(LinearLayout root){
        List<View> removeList = new ArrayList<>();

        for(int i = 0; i < root.getChildCount(); i++){
            View child = root.getChildAt(i);
            if(child != null && child.getTag() instanceof String && COMIC_COUNT_DOWN_ITEM.equals(child.getTag())){
                removeList.add(child);
            }
        }
        if(!removeList.isEmpty()){
            for(View view: removeList){
                root.removeView(view);
            }
        }
    }


    /**
     * Shows the more row only when the block asks for it and has a URL. The layout's default tip
     * text stays unless a more text is given.
     */
    private void setMoreView(LinearLayout linearLayout){
        View moreLayout = ViewUtils.findView(linearLayout,R.id.rl_click_for_more);
        if(comicColumnInfo.isShowMore() && !TextUtils.isEmpty(comicColumnInfo.getMoreUrl())){
            moreLayout.setVisibility(View.VISIBLE);
            TextView tipView = (TextView) ViewUtils.findView(linearLayout,R.id.tv_click_for_more);
            if(!TextUtils.isEmpty(comicColumnInfo.getMoreText())){
                tipView.setText(comicColumnInfo.getMoreText());
            }
            // Captured in a final local so the listener uses the URL read at bind time.
            final String moreUrl = comicColumnInfo.getMoreUrl();
            moreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    doMoreClick(moreUrl);
                }
            });
        }else {
            moreLayout.setVisibility(View.GONE);
        }
    }
    @Override
    public void attachView() {
        attachView(getRootView());
    }

    /**
     * Each row is inserted two positions before the end, so the last two children stay below the
     * rows. For example, with 5 children the first row goes at index 3 and the next at 4. A root
     * with two or fewer children gets no rows.
     */
    private void addItemView(LinearLayout root){
        for (final ComicPriceInfo priceInfo : comicColumnInfo.getItems()) {
            View view = LayoutInflater.from(ReaderApplication.getApplicationImp()).inflate(R.layout.column_limit_free_item, null);
            LinearLayout mDivider = (LinearLayout) view.findViewById(R.id.top_adv_divider);
            mDivider.setVisibility(View.GONE);
            ImageView imageView = (ImageView) view.findViewById(R.id.concept_cover_img);
            // The cover size is taken from the image's layout params in the XML and passed to
            // getCoverUrl.
            int width = imageView.getLayoutParams().width;
            int height = imageView.getLayoutParams().height;
            ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(priceInfo.getCoverUrl(width, height), imageView, ImageOptions.getInstance().getCoverOptions());
            ((TextView) view.findViewById(R.id.concept_title)).setText(priceInfo.getTitle());
            TextView abstraction = (TextView) view.findViewById(R.id.concept_content);
            // The recommendation text is preferred, and the intro fills in when it is empty.
            if (!TextUtils.isEmpty(priceInfo.getRecommend())) {
                abstraction.setText(priceInfo.getRecommend());
            } else {
                abstraction.setText(priceInfo.getIntro());
            }
            TextView author = (TextView) view.findViewById(R.id.concept_author);
            if (!TextUtils.isEmpty(priceInfo.getAuthor())) {
                author.setVisibility(View.VISIBLE);
                author.setText(priceInfo.getAuthor());
            } else {
                author.setVisibility(View.GONE);
            }
            String priceItemStr =priceInfo.getPriceDesc();
            // The original price is struck through over its whole length. When it is empty, the
            // view keeps its layout text.
            if (!TextUtils.isEmpty(priceItemStr)){
                SpannableString spannableString = new SpannableString(priceItemStr);
                StrikethroughSpan span = new StrikethroughSpan();
                spannableString.setSpan(span,0,priceItemStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                ((TextView) view.findViewById(R.id.tv_origin_price)).setText(spannableString);
            }
            if (!TextUtils.isEmpty(priceInfo.getPriceAfterDesc())){
                ((TextView) view.findViewById(R.id.tv_price_des)).setText(priceInfo.getPriceAfterDesc());
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The jump URL is tried first. If it is empty, or executing it throws, the
                    // comic detail page opens by id instead.
                    if (!TextUtils.isEmpty(priceInfo.getJumpUrl())) {
                        try {
                            URLCenter.excuteURL(getEvnetListener().getFromActivity(), priceInfo.getJumpUrl());
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            JumpUtil.openComicDetail(getEvnetListener().getFromActivity(), String.valueOf(priceInfo.getId()), null);
                        }
                    } else {
                        JumpUtil.openComicDetail(getEvnetListener().getFromActivity(), String.valueOf(priceInfo.getId()), null);
                    }
                }
            });
            view.setTag(COMIC_COUNT_DOWN_ITEM);
            if(root.getChildCount()> 2){
                root.addView(view, root.getChildCount() - 2);
            }

        }
    }

    /**
     * Exceptions from executing the URL are printed and not rethrown.
     */
    public void doMoreClick(String url){
        try {
            URLCenter.excuteURL(getEvnetListener().getFromActivity(), url);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Does nothing until attachView has found the three digit views.
     */
    public synchronized void startCountDown() {
        if (mTvCountDownHour == null
                || mTvCountDownMin == null
                || mTvCountDownSec == null) {
            return;
        }
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        long now = System.currentTimeMillis();
        long time = mEndTime - now;
        // With less than a second left, for example an end time 500 ms ahead or already past, the
        // countdown row is hidden and no timer is created.
        if (time < 1000) {
            if (mCountDownll != null) {
                mCountDownll.setVisibility(View.GONE);
            }
        } else {
            if (mCountDownll != null) {
                mCountDownll.setVisibility(View.VISIBLE);
            }
            mCountDownTimer = new CountDownTimer(time, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Works in whole seconds: 3725500 ms left gives 3725 s, which is shown as
                    // 01:02:05.
                    formatLongToTimeStr(millisUntilFinished / 1000);
                    mTvCountDownHour.setText(mHourString);
                    mTvCountDownMin.setText(mMinString);
                    mTvCountDownSec.setText(mSecString);
                }

                @Override
                public void onFinish() {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("feedNeedRefresh", true);
                    getEvnetListener().doFunction(bundle);
                }
            };
            mCountDownTimer.start();
        }
    }

    /**
     * Splits seconds into hours, minutes and seconds, padding each to two digits. An hour value of
     * 100 or more shows "..." instead; for example, 360000 s gives 100 hours.
     */
    private void formatLongToTimeStr(long l) {
        long hour = 0;
        long minute = 0;
        long second;
        if (l >= 60) {
            minute = l / 60;
            l = l % 60;
        }
        if (minute >= 60) {
            hour = minute / 60;
            minute = minute % 60;
        }
        second = l;
        if (hour < 10) {
            mHourString = "0" + hour;
        } else if (hour < 100) {
            mHourString = hour + "";
        } else {
            mHourString = "...";
        }
        if (minute < 10) {
            mMinString = "0" + minute;
        } else {
            mMinString = minute + "";
        }
        if (second < 10) {
            mSecString = "0" + second;
        } else {
            mSecString = second + "";
        }
    }

    public void removeHandler(){
        if(handler != null){
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * The reference is kept, so a later startCountDown cancels it again before replacing it.
     */
    public void cancelCountDownTimer(){
        if(mCountDownTimer != null){
            mCountDownTimer.cancel();
        }
    }

    /**
     * Stops the timer with the card so it no longer writes into the views or fires the refresh
     * request.
     */
    @Override
    public void onCardShouldDestroy() {
        super.onCardShouldDestroy();
        cancelCountDownTimer();
    }
}
