/*
 * Runs the reward tab of the vote dialog: it shows the book's weekly reward total and rank, lays
 * out reward options as a paged grid, and sends the chosen amount as a vote of type "3".
 * updateVoteInfo parses the vote-info JSON and fills the header and the adapter, using either the
 * server's 6 or 12 options or the local defaults. Tapping an option fills and positions
 * confirm_layout, and confirming copies the option's amount, extras and activityId into shared
 * fields before startVoteTask(0). onReceiveData then sends the result to a success dialog, an
 * insufficient-balance charge dialog, or a toast. Landscape uses one paged row, and portrait uses
 * two rows with reordered data.
 */
package com.qq.reader.view.votedialogfragment;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.activity.ReaderPageActivity;
import com.qq.reader.activity.ReplyActivity;
import com.qq.reader.common.charge.ChargeListener;
import com.qq.reader.common.config.AppConstants;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptions;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.protocol.VoteRewardCommentTask;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.common.utils.NightModeMask;
import com.qq.reader.common.utils.ScreenModeUtils;
import com.qq.reader.common.web.js.JSPay;
import com.qq.reader.module.bookstore.qnative.listener.DebouncedClickListener;
import com.qq.reader.module.sns.question.card.view.AudioListAnswerSubView;
import com.qq.reader.module.sns.question.card.view.AudioListAnswerView;
import com.qq.reader.module.sns.question.data.AudioData;
import com.qq.reader.module.sns.question.record.AudioMediaManager;
import com.qq.reader.module.worldnews.controller.WorldNewsManager;
import com.qq.reader.module.worldnews.model.WorldNewsModel;
import com.qq.reader.plugin.audiobook.core.AudioBookActions;
import com.qq.reader.view.AlertDialog;
import com.qq.reader.view.BaseDialog;
import com.qq.reader.view.NightModeDismissListener;
import com.qq.reader.view.recycler.BaseRecyclerAdapter;
import com.qq.reader.view.recycler.ItemConverter;
import com.qq.reader.view.recycler.RecyclerViewHolder;
import com.qq.reader.view.votedialogfragment.danmaku.VoteDanmakuHelper;
import com.ixlefen.fangtang.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoteRewardFragment extends VoteAbstractFragment {
    /**
     * Order number of the last successful reward, taken from the code-0 response;
     * showFakeWorldNews reads it later.
     */
    private String billno;
    protected View confirm_layout;
    /**
     * Options in adapter order; in portrait convertDataSeq has already reordered them, so adapter
     * positions index this list directly in tryVoteBook.
     */
    private ArrayList<VoteItemBean> rewardConfigInfoArrayList = new ArrayList();
    BaseRecyclerAdapter baseRecyclerAdapter;
    ImageView img_gift;
    RecyclerView.LayoutManager layoutManager;
    private AudioData mAudioData;
    TextView tv_extra_gift;
    TextView tv_name;
    TextView tv_price;
    TextView tv_submit;
    /**
     * Comment id from the last successful reward; the success dialog's reply task posts against
     * it.
     */
    String commentID = null;
    String rewardExtraInfo;
    String activePointExtraInfo;
    String recommentExtraInfo;
    private String bookName;
    private String userBalance;
    /**
     * Shared between the confirm click, which sets it from bean.ticket, and onNotEnoughTicket,
     * which may overwrite it for fixed amounts and shows it when non-empty.
     */
    private String rewardSalesInfo;
    private String rewardSuccessCommentHintText;
    /**
     * Pages the list by screen width; its page callbacks drive the two indicator dots.
     */
    PagingScrollHelper scrollHelper = new PagingScrollHelper();
    int oritation = 0; // 0 横屏，1 竖屏

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Stores the flag that updateVoteInfo later passes back in here, so the statistic below
        // can fire once data exists.
        this.isVisible = isVisibleToUser;
        // The exposure event fires only when the tab is visible and data has loaded;
        // updateVoteInfo sets isAvailDataModified and then calls this method again, so the event
        // fires even if the tab became visible first.
        if (this.isVisible && isAvailDataModified) {
            Map hashMap = new HashMap();
            hashMap.put("origin", Integer.toString(isFrom));
            hashMap.put("type", "0");
            RDM.stat("event_Z118", hashMap,
                    ReaderApplication.getApplicationImp());
        }
        // A confirm panel left open from an earlier visit is hidden whenever the tab is shown
        // again.
        if (this.isVisible && this.confirm_layout != null
                && this.confirm_layout.isShown()) {
            this.confirm_layout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initButtons() {
        mTicketTitle.setText(ReaderApplication.getApplicationImp().getString(R.string.vote_dialog_reward_ticket_count_title));
        mTicketRankTitle.setText(ReaderApplication.getApplicationImp().getString(R.string.vote_dialog_reward_ticket_rank_title));
    }

    @Override
    protected void initRecyclerAdapter() {

        // Binds each option in the points layout: it sizes the icon for the orientation, sets a
        // pressed colour, wires the click to voting or login, and fills image, activity text, name
        // and price.
        baseRecyclerAdapter = new BaseRecyclerAdapter<VoteItemBean>(ReaderApplication.getApplicationImp(),R.layout.item_recyclerview_vote, new ItemConverter<VoteItemBean>() {

            @Override
            public void convert(RecyclerView.ViewHolder viewHolder, final VoteItemBean bean,final int position) {
                RecyclerViewHolder holder = (RecyclerViewHolder) viewHolder;
                LinearLayout ll_layout_recycleritem_tickets = (LinearLayout)holder.getView(R.id.ll_layout_recycleritem_tickets);
                final LinearLayout ll_layout_recycleritem_points = (LinearLayout)holder.getView(R.id.ll_layout_recycleritem_points);
                final RelativeLayout ll_icon_recycleritem_points = (RelativeLayout)holder.getView(R.id.ll_icon_recycleritem_points);
                final ImageView iv_icon_recycleritem_points = (ImageView)holder.getView(R.id.iv_icon_recycleritem_points);
                TextView tv_activity_recycleritem_points = (TextView)holder.getView(R.id.tv_activity_recycleritem_points);
                TextView tv_name_recycleritem_points = (TextView)holder.getView(R.id.tv_name_recycleritem_points);
                TextView tv_count_recycleritem_points = (TextView)holder.getView(R.id.tv_count_recycleritem_points);

                ll_layout_recycleritem_tickets.setVisibility(View.GONE);
                ll_layout_recycleritem_points.setVisibility(View.VISIBLE);
                // Orientation is judged by comparing pixel width and height, the same test
                // initRecyclerView uses, so items and layout manager agree.
                DisplayMetrics dm = getResources().getDisplayMetrics();

                // Landscape: only the icon box is sized, at 90x51 dp, and the width of the cell
                // comes from the item decoration spacing.
                if(dm.widthPixels > dm.heightPixels){
                    ViewGroup.LayoutParams layoutParams = ll_icon_recycleritem_points.getLayoutParams();
                    layoutParams.width = DensityUtil.dip2px(90);
                    layoutParams.height = DensityUtil.dip2px(51);
                    ll_icon_recycleritem_points.setLayoutParams(layoutParams);

                    ViewGroup.LayoutParams layoutParams_2 = iv_icon_recycleritem_points.getLayoutParams();
                    layoutParams_2.width = DensityUtil.dip2px(90);
                    layoutParams_2.height = DensityUtil.dip2px(51);
                    iv_icon_recycleritem_points.setLayoutParams(layoutParams_2);

                }else {
                    // Portrait: each cell takes a third of the screen width, so three columns fill
                    // one page of the two-row grid.
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)ll_layout_recycleritem_points.getLayoutParams();
                    layoutParams.width = dm.widthPixels / 3;
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    ll_layout_recycleritem_points.setLayoutParams(layoutParams);

                    ViewGroup.LayoutParams layoutParams_0 = ll_icon_recycleritem_points.getLayoutParams();
                    layoutParams_0.width = DensityUtil.dip2px(100);
                    layoutParams_0.height = DensityUtil.dip2px(57);
                    ll_icon_recycleritem_points.setLayoutParams(layoutParams_0);

                    ViewGroup.LayoutParams layoutParams_1 = iv_icon_recycleritem_points.getLayoutParams();
                    layoutParams_1.width = DensityUtil.dip2px(100);
                    layoutParams_1.height = DensityUtil.dip2px(57);
                    iv_icon_recycleritem_points.setLayoutParams(layoutParams_1);

                    // Adapter positions run column by column in portrait, so positions 0 and 1 are
                    // the left column of a page, 2 and 3 the middle and 4 and 5 the right; for
                    // example, position 9 gives 9 % 6 = 3, the middle column of page two.
                    switch(position % 6){
                        case 0:
                        case 1:
                            ll_layout_recycleritem_points.setGravity(Gravity.LEFT);
                            ll_layout_recycleritem_points.setPadding(DensityUtil.dip2px(16) , 0 , 0 ,0);
                            break;
                        case 2:
                        case 3:
                            ll_layout_recycleritem_points.setGravity(Gravity.CENTER_HORIZONTAL);
                            ll_layout_recycleritem_points.setPadding(0 , 0 , 0 ,0);
                            break;
                        case 4:
                        case 5:
                            ll_layout_recycleritem_points.setGravity(Gravity.RIGHT);
                            ll_layout_recycleritem_points.setPadding(0 , 0 , DensityUtil.dip2px(16) ,0);
                            break;
                    }
                }

                // Gives a grey pressed background on down and clears it on up or cancel.
                ll_icon_recycleritem_points.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if(event.getAction() == MotionEvent.ACTION_DOWN){
                            ll_icon_recycleritem_points.setBackgroundColor(getResources().getColor(R.color.colorGray7));
                            ll_icon_recycleritem_points.invalidate();
                        }else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
                            ll_icon_recycleritem_points.setBackgroundColor(getResources().getColor(R.color.transparent));
                            ll_icon_recycleritem_points.invalidate();
                        }

                        // 返回 false，点击事件才能继续响应
                        return false;
                    }
                });
                // The click uses the adapter position captured at bind time, which indexes
                // rewardConfigInfoArrayList in tryVoteBook.
                ll_icon_recycleritem_points.setClickable(true);
                ll_icon_recycleritem_points.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (LoginManager.isLoggedIn()) {
                            tryVoteBook(position);
                        } else {
                            loginWithVoteTask();
                        }
                    }
                });

                // With server config (isEnableConfig 1) the icon loads from bean.imageUrl; with
                // local options bean.count is used as a drawable resource id.
                if (isEnableConfig == 1) {
                    ImageLoader.getInstance(getActivity()).displayImage(bean.imageUrl, iv_icon_recycleritem_points);
                } else {
                    iv_icon_recycleritem_points.setImageResource(bean.count);
                }

                if(!TextUtils.isEmpty(bean.content)){
                    tv_activity_recycleritem_points.setVisibility(View.VISIBLE);
                    tv_activity_recycleritem_points.setText(bean.content);
                }else {
                    tv_activity_recycleritem_points.setVisibility(View.GONE);
                }

                if(!TextUtils.isEmpty(bean.name)){
                    tv_name_recycleritem_points.setVisibility(View.VISIBLE);
                    tv_name_recycleritem_points.setText(bean.name);
                }else {
                    tv_name_recycleritem_points.setVisibility(View.GONE);
                }

                // Price label is bean.money followed by the coin unit string, for example "1000"
                // plus the unit.
                tv_count_recycleritem_points.setText(bean.money + ReaderApplication.getApplicationImp().getResources().getString(R.string.bookcoin_unit));//书币

            }
        });

    }

    @Override
    protected void initRecyclerView() {
        // Sets oritation here, which convertDataSeq reads when data arrives; data binding has to
        // come after this method for the portrait reorder to run.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        if(dm.widthPixels > dm.heightPixels){
            oritation = 0;
            layoutManager = new LinearLayoutManager(ReaderApplication.getApplicationImp(), LinearLayoutManager.HORIZONTAL, false);
            recyclerview_vote_detail.setAdapter(baseRecyclerAdapter);
            recyclerview_vote_detail.setLayoutManager(layoutManager);
            // Gap between six 90 dp icons across the width minus 16 dp of side padding on each
            // side, split into 5 gaps, less 1 px; at one px per dp and 1280 px wide this is (1280
            // - 32 - 540) / 5 - 1 = 140.
            int space = (((dm.widthPixels - DensityUtil.dip2px(16) * 2) - (DensityUtil.dip2px(90)*6))/5 - 1);
            recyclerview_vote_detail.addItemDecoration(new VoteGridSpacingDecoration(space, 6));
        }else {
            oritation = 1;
            recyclerview_vote_detail.setAdapter(baseRecyclerAdapter);
            // Two horizontal rows filled column by column; this is why convertDataSeq interleaves
            // the data.
            layoutManager = new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.HORIZONTAL);
            recyclerview_vote_detail.setLayoutManager(layoutManager);
            recyclerview_vote_detail.addItemDecoration(new VoteGridSpacingDecoration(DensityUtil.dip2px(9), 0));
        }

        // The helper attaches to the list and reads its layout manager, so it is set up after the
        // layout manager above.
        scrollHelper.setUpRecyclerView(recyclerview_vote_detail);
        scrollHelper.updateLayoutManager();
        scrollHelper.setOnPageChangeListener(new PagingScrollHelper.OnPageChangeListener() {
            @Override
            public void onPageSelected(int newPageIndex) {

            }
        
            @Override
            public void onPageChange(int newPageIndex) {
                // Only pages 0 and 1 move the two dots; any later page index leaves them
                // unchanged.
                switch (newPageIndex) {
                    case 0:
                        iv_point1_votedetail.setImageResource(R.drawable.bg_point_black);
                        iv_point2_votedetail.setImageResource(R.drawable.bg_point_gray);
                        break;
                    case 1:
                        iv_point1_votedetail.setImageResource(R.drawable.bg_point_gray);
                        iv_point2_votedetail.setImageResource(R.drawable.bg_point_black);
                        break;
                }
            }
        });

        /**
         * 触摸列表时，如果confirm_layout正在显示则先隐藏
         */
        recyclerview_vote_detail.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (confirm_layout != null &&  confirm_layout.isShown()) {
                    confirm_layout.setVisibility(View.GONE);
                }
                return false;
            }
        });

        // Runs once after the first layout: it places the list below ll_content_votedetail by
        // using that view's measured height as top margin, then removes itself.
        recyclerview_vote_detail.getViewTreeObserver().addOnGlobalLayoutListener(new android.view.ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The captured metrics from method entry are used, so the branch matches the
                // layout manager chosen above.
                if(dm.widthPixels > dm.heightPixels){
                    // 根据内容区高度动态设置列表的 margin

                    if(layoutManager instanceof LinearLayoutManager){
                        ((LinearLayoutManager)layoutManager).scrollToPosition(0);
                    }

                    ViewGroup.MarginLayoutParams layoutParams =
                            (ViewGroup.MarginLayoutParams) recyclerview_vote_detail.getLayoutParams();

                    // Landscape gap below the content is 14 dp, with 16 dp left and 12 dp right
                    // margins; in portrait the gap is 10 dp and the side margins are left as they
                    // were.
                    layoutParams.topMargin = ll_content_votedetail.getMeasuredHeight() + DensityUtil.dip2px(14);
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams.leftMargin = DensityUtil.dip2px(16);
                    layoutParams.rightMargin = DensityUtil.dip2px(12);
                    recyclerview_vote_detail.setLayoutParams(layoutParams);
                }else {
                    ViewGroup.MarginLayoutParams layoutParams =
                            (ViewGroup.MarginLayoutParams) recyclerview_vote_detail.getLayoutParams();

                    layoutParams.topMargin = ll_content_votedetail.getMeasuredHeight() + DensityUtil.dip2px(10);
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    recyclerview_vote_detail.setLayoutParams(layoutParams);
                }
                
                // Removing the listener keeps later layout passes from adding the content height
                // to the margin again.
                recyclerview_vote_detail.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    @Override
    protected void initConfirmView() {
        // Tapping anywhere on the root closes an open confirm panel.
        View root_layout = view.findViewById(R.id.root_layout);
        root_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (confirm_layout.getVisibility() == View.VISIBLE) {
                    confirm_layout.setVisibility(View.GONE);
                }
            }
        });

        // The confirm panel and its child views are looked up once here; fillConfirmLayout only
        // refills them and resets their listeners.
        confirm_layout = view.findViewById(R.id.ll_confirm_layout_container);
        img_gift = (ImageView) confirm_layout.findViewById(R.id.img_gift);
        tv_price = (TextView) confirm_layout.findViewById(R.id.tv_price);
        tv_name = (TextView) confirm_layout.findViewById(R.id.tv_name);
        tv_extra_gift = (TextView) confirm_layout.findViewById(R.id.tv_extra_gift);
        tv_submit = (TextView) confirm_layout.findViewById(R.id.tv_submit);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The remaining-tickets row is always hidden on this tab; the cached vote info is reloaded
        // on every resume.
        ll_tickets_rest.setVisibility(View.GONE);
        getCacheVoteInfo();
    }

    @Override
    protected void updateVoteInfo(String data) throws Exception {
        JSONObject jsonObject = new JSONObject(data);
        if (jsonObject != null) {
            // isSupport decides below whether the options or the "not supported" empty view is
            // shown.
            isSupport = jsonObject.optJSONObject("TMR").optBoolean("first");
            int rewardWeek = jsonObject.optInt("rewardWeek");
            JSONObject rewardRank = jsonObject.optJSONObject("rewardRank");
            JSONArray jsonArray = jsonObject.optJSONArray("rewardConf");
            // num is the book's own reward count, pos its rank (0 means unranked), frontnum the
            // count of the book ranked above, and nextnum the count of the book ranked below.
            int positionCount = rewardRank.optInt("num");
            int position = rewardRank.optInt("pos");
            int rankCount = rewardRank.optInt("frontnum");
            int nextnum = rewardRank.optInt("nextnum");
            int validTicketCount = 0;
            // At rank 1 the value is the lead over the next book, for example num 5000 and nextnum
            // 3000 give 2000; otherwise it is the amount needed to pass the book above, for
            // example frontnum 8000 and num 5000 give 3001.
            if (position == 1) {
                validTicketCount = positionCount - nextnum;
            } else {
                validTicketCount = rankCount - positionCount + 1;
            }

            // Negative gaps, for example from stale data, are shown as 0.
            validTicketCount = validTicketCount < 0 ? 0 : validTicketCount;

            mTicketCount.setText(String.valueOf(rewardWeek));
            mTicketRank.setText((position == 0) ? "暂无" : String.valueOf(position));
            mTicketRankDesc.setText(getRankDescription(position, validTicketCount));
            // The login user is fetched lazily; mTicketNumber is the balance that onReceiveData
            // later subtracts from after a reward.
            if (mUserInfo == null) {
                mUserInfo = LoginManager.getLoginUser();
            }

            mTicketNumber = mUserInfo.getBalance(ReaderApplication.getApplicationImp());
            // Only a server list of exactly 6 or 12 options is used; any other length, or a
            // missing array, falls back to local options and switches image binding to resource
            // ids.
            if (jsonArray != null && (jsonArray.length() == 6 || jsonArray.length() == 12)) {
                isEnableConfig = 1;
                setNetData(jsonArray);
            } else {
                isEnableConfig = 0;
                setLocalData();
            }

            isAvailDataModified = true;
            // Re-runs the visibility hook so the exposure statistic fires now that
            // isAvailDataModified is true.
            setUserVisibleHint(isVisible);
            if (isSupport) {
                ll_content_votedetail.setVisibility(View.VISIBLE);
                recyclerview_vote_detail.setVisibility(View.VISIBLE);
                rl_empty_votedetail.setVisibility(View.GONE);
            } else {
                ll_content_votedetail.setVisibility(View.GONE);
                recyclerview_vote_detail.setVisibility(View.GONE);
                rl_empty_votedetail.setVisibility(View.VISIBLE);
                tv_nosupport_votedetail.setText("本书暂不支持打赏");
            }
            // The page dots are switched after 500 ms rather than immediately, following isSupport
            // as it stands when the runnable runs.
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isSupport) {
                        ll_points_votedetail.setVisibility(View.VISIBLE);
                    } else {
                        ll_points_votedetail.setVisibility(View.GONE);
                    }
                }
            } , 500);
            
            Logger.d("VoteReward_reward", "reward_update");
        }
    }

    /**
     * Rebuilds the list from the JSON array, skipping entries that fail to parse, then reorders
     * for portrait and gives the list to the adapter.
     */
    private void setNetData(JSONArray jsonArray) {
        if (rewardConfigInfoArrayList == null) {
            rewardConfigInfoArrayList = new ArrayList();
        } else {
            rewardConfigInfoArrayList.clear();
        }
        // A bad entry is skipped, so the list can end up shorter than the array; convertDataSeq
        // still reads indexes 0 to 5, and up to 11 when the list has 12 or more items.
        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
            JSONObject temp = null;
            try {
                temp = jsonArray.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (temp != null) {
                VoteItemBean bean = new VoteItemBean();
                bean.parseFromJson(temp);
                rewardConfigInfoArrayList.add(bean);
            }
        }

        convertDataSeq();

        baseRecyclerAdapter.setData(rewardConfigInfoArrayList);
    }

    /**
     * Uses the shared local defaults; the same list object is handed to the adapter afterwards.
     */
    protected void setLocalData() {
        rewardConfigInfoArrayList.clear();
        rewardConfigInfoArrayList.addAll(VoteDanmakuHelper.voteOptions);

        convertDataSeq();

        baseRecyclerAdapter.setData(rewardConfigInfoArrayList);
    }

    /**
     * 竖屏时调整数据顺序，以适配两行横向排列
     */
    private void convertDataSeq(){
        // In portrait the order 0,3,1,4,2,5 puts originals 0,1,2 on the top row and 3,4,5 on the
        // bottom row of a two-row, column-filled grid; a second page repeats this with 6 to 11.
        // Landscape keeps the original order.
        ArrayList<VoteItemBean> rewardConfigInfoArrayList_2 = new ArrayList();

        if(oritation == 1){
            rewardConfigInfoArrayList_2.add(rewardConfigInfoArrayList.get(0));
            rewardConfigInfoArrayList_2.add(rewardConfigInfoArrayList.get(3));
            rewardConfigInfoArrayList_2.add(rewardConfigInfoArrayList.get(1));
            rewardConfigInfoArrayList_2.add(rewardConfigInfoArrayList.get(4));
            rewardConfigInfoArrayList_2.add(rewardConfigInfoArrayList.get(2));
            rewardConfigInfoArrayList_2.add(rewardConfigInfoArrayList.get(5));

            // A server config of 6 options has no second page.
            if (rewardConfigInfoArrayList.size() >= 12) {
            rewardConfigInfoArrayList_2.add(rewardConfigInfoArrayList.get(6));
            rewardConfigInfoArrayList_2.add(rewardConfigInfoArrayList.get(9));
            rewardConfigInfoArrayList_2.add(rewardConfigInfoArrayList.get(7));
            rewardConfigInfoArrayList_2.add(rewardConfigInfoArrayList.get(10));
            rewardConfigInfoArrayList_2.add(rewardConfigInfoArrayList.get(8));
            rewardConfigInfoArrayList_2.add(rewardConfigInfoArrayList.get(11));
            }

            rewardConfigInfoArrayList.clear();
            rewardConfigInfoArrayList.addAll(rewardConfigInfoArrayList_2);
        }
    }

    @Override
    protected void onReceiveData(String value, int requestCode) {
        try {
            JSONObject jsonObject = new JSONObject(value);
            int code = jsonObject.optInt("code");
            // Code 0 is success, 1 is insufficient balance, -1109313 shows the forbidden toast,
            // and any other code shows a generic error toast; a parse failure shows the network
            // error toast.
            if (code == 0) {
                commentID = jsonObject.optString("commentId");
                billno = jsonObject.optString("billno");
                rewardExtraInfo = jsonObject.optString("resMsg");
                activePointExtraInfo = jsonObject.optString("resMsg1");
                recommentExtraInfo = jsonObject.optString("resMsg2");
                int activityLevel = jsonObject.optInt("activitylevel");
                int fansnum = jsonObject.optInt("fansnum");
                int thankType = jsonObject.optInt("thankType");
                bookName = jsonObject.optString("booktitle");
                authorName = jsonObject.optString("author");
                authorThanks = jsonObject.optString("authorThanks");
                authorIconUrl = jsonObject.optString("authorIcon");
                // The balance is updated locally instead of being fetched again: for example a
                // balance of 12000 after a 1000 reward is stored as 11000.
                mUserInfo.setBalance(ReaderApplication.getApplicationImp(), mTicketNumber - voteTicketNumber);
                onVoteSuccess(thankType, fansnum, activityLevel, authorName, authorIconUrl,authorThanks,rewardExtraInfo,activePointExtraInfo,recommentExtraInfo);
                // The host activity is told about the reward only when it is a
                // VoteChooseTabActivity.
                if (getActivity() instanceof VoteChooseTabActivity) {
                    ((VoteChooseTabActivity) getActivity()).onRewardSuccess();
                }
            } else if (code == 1) {
                bookName = jsonObject.optString("booktitle");
                // Saved for the insufficient-balance dialog, which shows the book title and this
                // balance string.
                userBalance = jsonObject.optString("balance");
                onNotEnoughTicket();
            } else if (code == -1109313) {
                showToast(ReaderApplication.getApplicationImp().getString(R.string.vote_toast_forbidden));
            } else {
                showToast("打赏出错");
            }

        } catch (Exception e) {
            showToast(ReaderApplication.getApplicationImp().getString(R.string.common_net_error));
        }
    }

    /**
     * Maps the entry source isFrom to the statistic origin code; sources 2, 8 and any unlisted
     * value give an empty origin.
     */
    protected Map<String, String> getVoteSucOrigin() {
        String origin = "";
        switch (isFrom) {
            case 0:
                origin = "1";
                break;
            case 1:
                origin = "0";
                break;
            case 3:
                origin = "6";
                break;
            case 4:
                origin = "5";
                break;
            case 5:
                origin = "4";
                break;
            case 6:
                origin = "2";
                break;
            case 7:
                origin = "3";
                break;
            case 9:
                origin = "7";
                break;
        }

        Map hashMap = new HashMap();
        hashMap.put("origin", origin);

        return hashMap;
    }

    /**
     * Shows the success dialog on mHandler's thread, and only while the activity is alive; nothing
     * is shown when mHandler is null.
     */
    private void onVoteSuccess(final int thankType, final int fansNum, final int activityLevel, final String authorName, final String authorIconUrl, final String authorThanks, final String rewardExtraInfo, final String activePointExtraInfo, final String recommentExtraInfo) {
        if (mHandler != null) {

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Activity activity = getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        final VoteSuccessDialog dialog = new VoteSuccessDialog(activity, thankType, fansNum, activityLevel, authorName, authorIconUrl, authorThanks,rewardExtraInfo,activePointExtraInfo,recommentExtraInfo);
                        dialog.setCancelable(true);
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.setOnDismissListener(new NightModeDismissListener() {

                            @Override
                            public NightModeMask getNightModeMask() {
                                return dialog.getNightModeUtil();
                            }

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                super.onDismiss(dialog);
                                // On dismiss, sends message 65568 to the fragment's handler with
                                // arg1 -1 and arg2 the reward amount.
                                mHandler.obtainMessage(65568, -1, voteTicketNumber).sendToTarget();
                            }
                        });
                        dialog.show();
                        RDM.stat("event_z515", getVoteSucOrigin(), ReaderApplication.getApplicationImp());
                    }
                }
            });
        }
    }

    /**
     * Builds a flagged world-news entry for this reward locally, with the current time, book,
     * comment id, order number, nick and amount, and hands it to WorldNewsManager without waiting
     * for the server; the success dialog's onDismiss calls it for large rewards.
     */
    private void showFakeWorldNews() {
        WorldNewsModel model = new WorldNewsModel();
        model.setFlagged(true);
        model.setCtime(System.currentTimeMillis());
        model.setBid(bookId);
        model.setBname(bookName);
        model.setCid(commentID);
        model.setBillno(billno);
        model.setNick(LoginManager.getLoginUser().getNickName());
        model.setNum(voteTicketNumber);
        WorldNewsManager.getInstance().onModelReceived(model);
    }

    /**
     * Builds the "reward failed" dialog with the book title, the amount and the balance, and
     * offers charging; it is posted to mHandler and skipped when the activity is finishing.
     */
    @Override
    protected void onNotEnoughTicket() {
        if (mHandler != null) {

            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    View v = View.inflate(ReaderApplication.getApplicationImp(),
                            R.layout.vote_reward_need_charge_dialog_content_view, null);
                    TextView tv_bookname = (TextView) v.findViewById(R.id.tv_bookname);
                    if (tv_bookname != null) {
                        tv_bookname.setText("《" + bookName + "》");
                    }
                    TextView tv_reward_count = (TextView) v.findViewById(R.id.tv_reward_count);
                    if (tv_reward_count != null) {
                        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(getColorAndTextSizeSpan(
                                "打赏："+voteTicketNumber+ ReaderApplication.getApplicationImp().getString(R.string.coin_name), 13,
                                Color.parseColor("#333333")));
                        // The three fixed amounts replace rewardSalesInfo with a monthly-ticket
                        // note; for other amounts the value set from the option's ticket field
                        // stays.
                        switch (voteTicketNumber) {
                            case 10000:
                                rewardSalesInfo = "同时赠送1张月票";
                                break;
                            case 50000:
                                rewardSalesInfo = "同时赠送5张月票";
                                break;
                            case 100000:
                                rewardSalesInfo = "同时赠送10张月票";
                                break;
                        }

                        if (!TextUtils.isEmpty(rewardSalesInfo)) {
                            spanBuilder.append(getColorAndTextSizeSpan(
                                    "（" + rewardSalesInfo + "）", 13, Color.parseColor("#e65051")));
                        }

                        tv_reward_count.setText(spanBuilder);
                    }

                    TextView tv_user_balance = (TextView) v.findViewById(R.id.tv_user_balance);
                    if (tv_user_balance != null) {
                        tv_user_balance.setText("余额：" + userBalance
                                + ReaderApplication.getApplicationImp().getString(R.string.coin_name));
                    }

                    RDM.stat("event_C243", null, ReaderApplication.getApplicationImp());
                    if (getActivity() != null && !getActivity().isFinishing()) {

                        AlertDialog.AlertDialogBuilder builder = new AlertDialog.AlertDialogBuilder(
                                getActivity()).setIcon(
                                        R.drawable.alert_dialog_icon).setView(v).setTitle("打赏失败");

                        builder.setPositiveButton("余额不足，充值并打赏", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(final DialogInterface dialog, int which) {
                                RDM.stat("event_C244", null,
                                        ReaderApplication.getApplicationImp());
                                // Charging only starts for a logged-in user; otherwise the button
                                // only records the statistic.
                                if (LoginManager.isLoggedIn()) {
                                    // After a successful charge the same vote is sent again with
                                    // the stored amount; on failure or cancel this dialog is shown
                                    // again.
                                    ChargeListener nextTaskListener = new ChargeListener() {

                                        @Override
                                        public void onSuccess() {
                                            startVoteTask(0);
                                        }

                                        @Override
                                        public void onFail() {
                                            onNotEnoughTicket();
                                        }

                                        @Override
                                        public void onCancel() {
                                            onNotEnoughTicket();
                                        }
                                    };
                                    // The host activity must be a ReaderBaseActivity for the cast
                                    // below; a ReaderPageActivity also has its pending refresh
                                    // turned off before charging.
                                    final FragmentActivity fragmentActivity = getActivity();
                                    ((ReaderBaseActivity) fragmentActivity).setChargeNextTask(nextTaskListener);
                                    if (fragmentActivity != null && fragmentActivity instanceof ReaderPageActivity) {
                                        ((ReaderPageActivity) fragmentActivity).setPendingRefresh(false);
                                    }
                                    new JSPay(getActivity()).startCharge(getActivity(), 0,
                                            "", 4);
                                }
                            }
                        });
                        AlertDialog dialog = builder.create();
                        // Button -1 is the positive button passed to DialogInterface callbacks, so
                        // only the charge button gets the confirm background.
                        dialog.setButtonBackground(-1, R.drawable.buy_book_dialog_confirm_bg);
                        dialog.show();
                    }
                }
            });
        }
    }

    @Override
    protected void tryVoteBook(int position) {
        if (confirm_layout != null) {
            calculateConfirmLayoutPostionByIndex(position);
            final VoteItemBean bean = rewardConfigInfoArrayList.get(position);
            if (bean != null) {
                fillConfirmLayout(bean);
            }
        }
    }


    /**
     * Fills the panel from one option and replaces both click listeners, so a confirm always votes
     * for the most recently tapped option.
     */
    private void fillConfirmLayout(final VoteItemBean bean) {
        if (isEnableConfig == 1) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                ImageLoader.getInstance(getActivity())
                        .displayImage(bean.imageUrl, img_gift, ImageOptions.getInstance().getGiftImageOptions());
            }
        } else {
            img_gift.setImageResource(bean.count);
        }
        tv_name.setText(bean.name);
        tv_price.setText(bean.money + ReaderApplication.getApplicationImp().getResources().getString(R.string.bookcoin_unit));
        if (!TextUtils.isEmpty(bean.content)) {
            tv_extra_gift.setVisibility(View.VISIBLE);
            tv_extra_gift.setText(bean.content);
        } else {
            tv_extra_gift.setVisibility(View.GONE);
        }

        // Confirming copies the option's ticket note, comment hint, amount and activityId into
        // shared fields that startVoteTask and the result handlers read; bean.money must parse as
        // an int or parseInt throws.
        tv_submit.setOnClickListener(new DebouncedClickListener() {

            @Override
            public void onDebouncedClick(View view) {
                confirm_layout.setVisibility(View.GONE);
                rewardSalesInfo = bean.ticket;
                rewardSuccessCommentHintText = bean.comment;
                voteTicketNumber = Integer.parseInt(bean.money);
                activityId = bean.activityId;
                startVoteTask(0);
                RDM.stat("event_z513", null,
                        ReaderApplication.getApplicationImp());
            }
        });

        // Tapping the panel itself confirms in the same way as the submit button.
        confirm_layout.setOnClickListener(new DebouncedClickListener() {

            @Override
            public void onDebouncedClick(View view) {
                confirm_layout.setVisibility(View.GONE);
                rewardSalesInfo = bean.ticket;
                rewardSuccessCommentHintText = bean.comment;
                voteTicketNumber = Integer.parseInt(bean.money);
                activityId = bean.activityId;
                startVoteTask(0);
                RDM.stat("event_z513", null, ReaderApplication.getApplicationImp());
            }
        });

        // The panel becomes visible only after its contents and listeners are set.
        confirm_layout.setVisibility(View.VISIBLE);
    }

    /**
     * Places the confirm panel by the tapped cell: along the bottom with a computed left offset in
     * screen mode 0, or in one of six corner or centre slots otherwise.
     */
    private void calculateConfirmLayoutPostionByIndex(int index) {
        if (recyclerview_vote_detail != null) {
            AppConfig.NightModeConfig nightModeConfig = null;
            // Screen mode 0 is treated as having a bottom navigation bar, which selects the
            // single-row placement.
            boolean hasBottomNavigationBar = nightModeConfig.getScreenMode(
                    ReaderApplication.getApplicationImp().getApplicationContext()
            ) == 0;
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if(hasBottomNavigationBar){
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                // The larger screen side is used as the width because this branch places the panel
                // in a landscape row.
                int displayWidth = AppConstants.screenHeight > AppConstants.screenWidth ? AppConstants.screenHeight
                        : AppConstants.screenWidth;
                switch(index%6){
                    case 0:
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        // Six 110 dp slots with 16 dp side padding; at one px per dp and 1920 px,
                        // space is (1920 - 32 - 660) / 5 = 245, so index 2 gets a left margin of
                        // (245 + 2 + 110) * 2 = 714.
                        int space = (((displayWidth - DensityUtil.dip2px(16) * 2) - (DensityUtil.dip2px(110)*6))/5) ;
                        int leftMargin = (space + DensityUtil.dip2px(2)+DensityUtil.dip2px(110))*(index%6);
                        layoutParams.setMargins(leftMargin,0,0,0);

                        break;
                    case 5:
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        break;
                }
            }else {
                // Matches the column-major portrait order: even remainders sit on the top row and
                // odd ones on the bottom row, and each pair of remainders is left, centre or
                // right.
                switch (index % 6) {
                    case 0:
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        break;
                    case 1:
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        break;
                    case 2:
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        break;
                    case 3:
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        break;
                    case 4:
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        break;
                    case 5:
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        break;
                }
            }
            confirm_layout.setLayoutParams(layoutParams);
        }
    }

    /**
     * Success dialog: it shows the author's thanks as text or voice, reward and activity summaries
     * and a Lottie animation, and lets the user reply in portrait. Every close path removes the
     * night mask, and onDismiss also stops audio and may post the world-news entry.
     */
    public class VoteSuccessDialog extends BaseDialog {
        private Activity activity;
        private TextView wordsText;
        private TextView rewardCountText;
        private TextView activeCountText;
        private TextView nameText;
        private ImageView avatarView;
        private TextView closeButton;
        private NightModeMask nightModeUtil;
        private AudioListAnswerSubView voiceView;

        /**
         * Pads the dialog root with the side margins from ScreenModeUtils, using entries 0 and 2,
         * but only in screen mode 0 and when margins are returned.
         */
        private void applyPaddingForMargins(){
            AppConfig.NightModeConfig nightModeConfig = null;
            boolean hasBottomNavigationBar = nightModeConfig.getScreenMode(activity.getApplicationContext()) == 0;
            int[] sideMargins = ScreenModeUtils.getMargins(activity);

            if(sideMargins != null && hasBottomNavigationBar){
                ((ViewGroup)dialog.findViewById(R.id.root_comment)).setPadding(sideMargins[0],0,sideMargins[2],0);
            }
        }
        public VoteSuccessDialog(Activity activity, int thankType, int fansNum, int activityLevel, String authorName, String authorIconUrl,final String authorThanks,String rewardExtraInfo,String activePointExtraInfo,String recommendExtraInfo) {
            this.activity = activity;
            // The layout is inflated only when no dialog exists yet; the padding and view lookups
            // that follow need it.
            if (this.dialog == null) {
                initDialog(this.activity, null, R.layout.vote_reward_success_layout, 0, false);
            }
            applyPaddingForMargins();
            this.dialog.setCanceledOnTouchOutside(false);
            this.dialog.getWindow().setWindowAnimations(R.style.Animation_pagePopupWnd);
            this.wordsText = (TextView) this.dialog.findViewById(R.id.tv_words);
            this.rewardCountText = (TextView) this.dialog.findViewById(R.id.tv_reward_count);
            this.activeCountText = (TextView) this.dialog.findViewById(R.id.tv_activeandrecomment_count);
            this.nameText = (TextView) this.dialog.findViewById(R.id.tv_name);
            this.avatarView = (ImageView) this.dialog.findViewById(R.id.img_avatar);
            this.closeButton = (TextView) this.dialog.findViewById(R.id.btn_close);
            // Close is debounced and only dismisses a dialog that is showing.
            this.closeButton.setOnClickListener(new DebouncedClickListener() {

                @Override
                public void onDebouncedClick(View view) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            //只有竖屏才响应回复
            if(getActivity() != null && !getActivity().isFinishing()
                    && ReaderApplication.getApplicationImp().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                ((TextView) this.dialog.findViewById(R.id.btn_submit)).setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        Intent intent = new Intent(getContext(), ReplyActivity.class);
                        // The reply screen reads this static callback; it is cleared only after a
                        // successful post. submit always returns false, and the screen is closed
                        // from the task's result.
                        ReplyActivity.replyCallback = new ReplyActivity.ReplyCallback() {
                            @Override
                            public boolean submit(final String content, final WeakReference<Activity> reference) {
                                RDM.stat("event_z520", null, ReaderApplication.getApplicationImp());
                                String tempContent = content;

                                // Whitespace-only text is rejected at once; otherwise the text is
                                // trimmed, so "  hi  " is sent as "hi".
                                if (!DensityUtil.isNullOrEmpty(content) && DensityUtil.isNullOrEmpty(content.trim())) {
                                    showToast("内容过短，再说点什么吧");
                                    return false;
                                } else {
                                    tempContent = content.trim();
                                }

                                // Accepted length after trimming is 1 to 1000 characters; only
                                // text in that range starts a comment task.
                                if (tempContent.length() < 1) {
                                    showToast("内容过短，再说点什么吧");
                                } else if(tempContent.length() > 1000){
                                    showToast("已达评论字数上限");
                                } else {
                                    VoteRewardCommentTask task = new VoteRewardCommentTask(bookId, commentID, tempContent, new ProtocolTaskListener() {

                                        @Override
                                        public void onConnectionError(ReaderProtocolTask task, Exception e) {
                                            showToast("网络异常，请稍后重试");
                                        }

                                        @Override
                                        public void onConnectionRecieveData(ReaderProtocolTask task, final String data, long replyTime) {
                                            // The network result is handled on the main looper
                                            // because it shows toasts and finishes activities.
                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    JSONObject answer;
                                                    // An unparseable reply becomes an empty object, so
                                                    // the default code -1 treats it as a failure.
                                                    try {
                                                        answer = new JSONObject(data);
                                                    } catch (Exception e) {
                                                        answer = new JSONObject();
                                                    }
                                                    // only the server's code 0 is a posted reply
                                                    if (answer.optInt("code", -1) != 0) {
                                                        // Shows the server's msg when present and "发表失败"
                                                        // otherwise.
                                                        showToast(TextUtils.isEmpty(answer.optString("msg")) ? "发表失败" : answer.optString("msg"));
                                                        return;
                                                    }
                                                    showToast("发表成功");
                                                    if (reference != null) {
                                                        Activity activity = reference.get();
                                                        if (activity != null && !activity.isFinishing()) {
                                                            ReplyActivity.replyCallback = null;
                                                            activity.finish();
                                                        }
                                                    }
                                                    //关闭打赏成功窗口
                                                    Context context = getContext();
                                                    // The success dialog is dismissed only when the
                                                    // context unwraps to an Activity that is not
                                                    // finishing.
                                                    if (context instanceof ContextThemeWrapper) {
                                                        Context baseContext = ((ContextThemeWrapper) context).getBaseContext();
                                                        if (baseContext instanceof Activity && !((Activity) baseContext).isFinishing()
                                                                && dialog != null && dialog.isShowing()) {
                                                            dialog.dismiss();
                                                        }
                                                    }
                                                }
                                            });
                                        }
                                    });
                                    TaskScheduler.getInstance().addTask(task);
                                }
                                return false;
                            }
                        };

                        getContext().startActivity(intent);

                        RDM.stat("event_z517", null, ReaderApplication.getApplicationImp());
                    }
                });
            }

            // Without rewardExtraInfo the layout's own text stays in place.
            if (!TextUtils.isEmpty(rewardExtraInfo)) {
                this.rewardCountText.setText(rewardExtraInfo);
            }
            // Joins the activity-point text, styled from character 3 (the length of "活跃点") to its
            // end, and the recommendation text, with "，" only when both exist; an empty result
            // leaves the view unchanged.
            SpannableStringBuilder  spannableStringBuilder = new SpannableStringBuilder();
            if (!TextUtils.isEmpty(activePointExtraInfo)) {
                spannableStringBuilder.append(getStyleForDialogText(activePointExtraInfo,"活跃点".length(),activePointExtraInfo.length()));
            }
            if (!TextUtils.isEmpty(activePointExtraInfo) && !TextUtils.isEmpty(recommendExtraInfo)) {
                spannableStringBuilder.append("，");
            }
            if (!TextUtils.isEmpty(recommendExtraInfo)) {
                spannableStringBuilder.append(recommendExtraInfo);
            }
            if (!TextUtils.isEmpty(spannableStringBuilder.toString())) {
                this.activeCountText.setText(spannableStringBuilder);
            }

            this.nameText.setText(authorName);
            if (getActivity() != null && !getActivity().isFinishing()) {

                ImageLoader.getInstance(getActivity())
                        .displayImage(authorIconUrl, this.avatarView, ImageOptions.getInstance().getAvatarOptions());
            }
            View wordRoot = dialog.findViewById(R.id.rl_words);
            View voiceRoot = dialog.findViewById(R.id.rl_voice);
            // Types 0 and 2 show the thanks as text in typeface "88" when it loads; type 1 plays
            // authorThanks as an audio URL. Any other type leaves both views as inflated.
            if(thankType == 0 || thankType == 2){
                wordRoot.setVisibility(View.VISIBLE);
                voiceRoot.setVisibility(View.GONE);
                Typeface typeface = DensityUtil.getTypeface("88");
                if (typeface != null) {
                    wordsText.setTypeface(typeface);
                }
                this.wordsText.setText(authorThanks);
            }
            else if(thankType == 1){
                RDM.stat("event_z518",null, ReaderApplication.getApplicationImp());
                wordRoot.setVisibility(View.GONE);
                voiceRoot.setVisibility(View.VISIBLE);
                AudioListAnswerSubView answerView = (AudioListAnswerSubView)voiceRoot.findViewById(R.id.answerview_voice);
                answerView.setPlayRDM("event_z519");

                voiceView = answerView;

                // The same authorThanks string serves as asker content, audio URL, the single
                // entry of the URL list, and data id; mAudioData is kept so onDismiss can release
                // it.
                mAudioData = new AudioData();
                AudioData.AskerData asker = new AudioData.AskerData();
                asker.setContent(authorThanks);
                AudioData.AnswerData answer = new AudioData.AnswerData();
                answer.setAudioUrl(authorThanks);
                answer.setAnswerType(3);
                answer.setAudioUrls(
                        new String[]{authorThanks});
                answer.setTitle("听大神感谢语");

                mAudioData.setAskerData(asker);
                mAudioData.setAnswerData(answer);
                mAudioData.setId(authorThanks);
                answerView.setType(0);
                answerView.bindData(mAudioData);
                answerView.initView();
                answerView.setPlayProgressDrawable(R.drawable.vote_success_voice_play_progressbar_style);
                answerView.setPlayButtonBackground(R.drawable.vote_reward_voice_selector);
                answerView.setPlayEnable(true);
                answerView.setCallBack(new AudioListAnswerView.PlayCallback() {
                    @Override
                    public void onPlayMessage(Message msg) {
                        Activity activity = getActivity();
                        if (activity != null && !activity.isFinishing()) {
                            // On message 1100407 other audio is told to stop and window flag 128
                            // is added; 1100408 clears that flag. Both are ignored once the
                            // activity is finishing.
                            switch (msg.what) {
                                case 1100407:
                                    getActivity().sendBroadcast(new Intent(AudioBookActions.ACTION_OTHER_AUDIO_PLAY));
                                    getActivity().getWindow().addFlags(128);
                                    return;
                                case 1100408:
                                    getActivity().getWindow().clearFlags(128);
                                    return;
                                default:
                                    return;
                            }
                        }
                    }
                });
                answerView.setAnswerBackGroud(R.drawable.vote_reward_voice_bg_shadow);
                answerView.setAnswerWidth(DensityUtil.dip2px(212));
                RelativeLayout answer_layout = (RelativeLayout)answerView.findViewById(R.id.rl_answer);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)answer_layout.getLayoutParams();
                // Centres the player inside its wrapper and sets its height from the dimension
                // resource so the voice bar fits the dialog.
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
                layoutParams.height = ReaderApplication.getApplicationImp().getResources().getDimensionPixelOffset(R.dimen.vote_reward_success_voice_height);
                RelativeLayout answer_layout_wrapper = (RelativeLayout)answerView.findViewById(R.id.rl_answer_wrapper);
                RelativeLayout.LayoutParams layoutParams_wrapper = (RelativeLayout.LayoutParams)answer_layout_wrapper.getLayoutParams();
                layoutParams_wrapper.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
            }
            View v = dialog.findViewById(R.id.lottie_view);
            if(v instanceof LottieAnimationView){
                LottieAnimationView animationView = (LottieAnimationView)v;

                animationView.setImageAssetsFolder("vote_reward_anim/images");
                animationView.setAnimation("vote_reward_anim/data.json");

                // The animation plays once over its full range.
                animationView.loop(false);
                animationView.setMinAndMaxProgress(0,1.0f);
                animationView.addAnimatorListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // The comment area becomes visible only when the animation starts, so it
                        // appears together with the animation.
                        if(dialog != null){
                            dialog.findViewById(R.id.root_comment).setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animationView.playAnimation();
            }


            // The night mask is added at construction and removed in cancel, dismiss and
            // onDismiss.
            this.nightModeUtil = new NightModeMask(this.activity, true);
            this.nightModeUtil.addMask(true);
        }

        @Override
        public void cancel() {
            super.cancel();
            this.nightModeUtil.removeMask(true);
        }

        @Override
        public void dismiss() {
            super.dismiss();
            this.nightModeUtil.removeMask(true);
        }

        @Override
        public void onDismiss() {
            super.onDismiss();
            this.nightModeUtil.removeMask(true);
            // Playback is stopped only when this dialog built a voice view; the audio data is
            // released in every case.
            if (voiceView != null && AudioMediaManager.getInstance().isPlaying()) {
                AudioMediaManager.getInstance().stop();
            }
            AudioMediaManager.getInstance().release(mAudioData);
            // Rewards of 500000 or more add the local world-news entry 500 ms after the dialog
            // closes.
            if (mHandler != null && voteTicketNumber >= 500000) {
                mHandler.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                showFakeWorldNews();
                            }
                        }, 500);
            }
        }
    }

    /**
     * 投票类型：3 表示打赏
     */
    @Override
    protected String getVoteType(){
        return "3";
    }
    /**
     * @param rank  当前排行榜名次
     * @param remain 提升排行榜需要的剩余票数
     *
     */
    @Override
    protected CharSequence getRankDescription(int rank,int remain){
        // Rank 0 or below means unranked and shows an encouragement; rank 1 shows a hold-the-top
        // text; otherwise, for example rank 4 and remain 3001, it shows "再打赏", then a large red
        // "3001", then "书币，帮助本书提升1名".
        SpannableStringBuilder spanBuilder = null;
        if (rank <= 0){
            spanBuilder = new SpannableStringBuilder();
            spanBuilder.append("众人拾柴火焰高，打赏帮本书上榜");
        } else if(rank == 1){
            spanBuilder = new SpannableStringBuilder();
            spanBuilder.append("继续打赏，帮助本书坐稳榜首");
        } else {
            spanBuilder = new SpannableStringBuilder(getColorAndTextSizeSpan("再打赏", 14, Color.parseColor("#999999")));
            spanBuilder.append(getColorAndTextSizeSpan(String.valueOf(remain), 20, Color.parseColor("#ff5959")));
            spanBuilder.append(getColorAndTextSizeSpan("书币，帮助本书提升1名",14, Color.parseColor("#999999")));
        }
        return spanBuilder;
    }
    /**
     * Load-state callbacks do no work on this tab.
     */
    @Override
    public void onPreLoad() {

    }

    @Override
    public void onLoading() {

    }

    @Override
    public void onLoadFinished() {

    }

    /**
     * Formats a count with Chinese units, rounding half up: below 100000 it is shown as is; up to
     * 1000000, 123456 gives 12 and (123956 % 10000) / 1000 = 3, so "12.3万", and 120000 gives "12万"
     * because a zero tenth is omitted.
     */
    private String getTotalCount(long num) {
        StringBuilder stringBuilder = new StringBuilder();
        if (num <= 0) {
            stringBuilder.append(0);
        } else if (num < 100000) {
            stringBuilder.append(num);
        } else if (num < 1000000) {
            stringBuilder.append((500 + num) / 10000);
            long smallNumber = ((500 + num) % 10000) / 1000;
            if (smallNumber != 0) {
                stringBuilder.append(".");
                stringBuilder.append(smallNumber);
            }
            stringBuilder.append("万");
        } else if (num < 99995000) {
            // The int cast applies to 5000 + num before the division, which fits in an int because
            // num is below 99995000.
            stringBuilder.append((int) (5000 + num) / 10000);
            stringBuilder.append("万");
        } else {
            // Counts of 99995000 or more round to a tenth of 亿: 99995000 gives "1亿", and 150000000
            // gives 155000000 / 100000000 = 1 with tenth 5, so "1.5亿".
            stringBuilder.append((5000000 + num) / 100000000);
            long smallNumber = ((5000000 + num) % 100000000) / 10000000;
            if (smallNumber != 0) {
                stringBuilder.append(".");
                stringBuilder.append(smallNumber);
            }
            stringBuilder.append("亿");
        }

        return stringBuilder.toString();
    }
}
