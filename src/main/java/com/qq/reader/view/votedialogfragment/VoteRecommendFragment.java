/*
 * Recommend-ticket tab of the vote dialog, built on the shared state of VoteAbstractFragment
 * (mTicketNumber, voteTicketNumber, mUserInfo, mHandler). updateVoteInfo parses the book's
 * recommend data, fills the weekly count, rank and remaining tickets, and rebuilds a three-column
 * grid of six options: one to five tickets, then "all". Tapping an option calls tryVoteBook when
 * logged in, otherwise it starts login. tryVoteBook sets voteTicketNumber and starts the vote
 * task. onReceiveData then handles the server reply: on success it lowers the stored ticket count
 * on the main thread and shows a success dialog whose dismissal sends message 65568 to the
 * handler.
 */
package com.qq.reader.view.votedialogfragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.WebBrowserForContents;
import com.qq.reader.common.db.handle.UserDataHandle;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.utils.AnimationComm;
import com.qq.reader.common.utils.NightModeMask;
import com.qq.reader.common.utils.PreferenceUtil;
import com.qq.reader.view.AlertDialog;
import com.qq.reader.view.NightModeDismissListener;
import com.qq.reader.view.recycler.BaseRecyclerAdapter;
import com.qq.reader.view.recycler.ItemConverter;
import com.qq.reader.view.recycler.RecyclerViewHolder;
import com.ixlefen.fangtang.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class VoteRecommendFragment extends VoteAbstractFragment {
    BaseRecyclerAdapter<VoteItemBean> baseRecyclerAdapter;
    RecyclerView.LayoutManager layoutManager;
    AlertDialog recommendSuccessDialog;
    /**
     * Reused between refreshes: setLocalData clears and refills it, then hands it to the adapter.
     */
    List<VoteItemBean> voteItemBeanList = new ArrayList<>();

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The Z118 stat is sent only when the tab is visible and updateVoteInfo has already loaded
        // data. updateVoteInfo calls back here so the stat also fires when data arrives while the
        // tab is showing.
        isVisible = isVisibleToUser;
        if (isVisible) {
            if (isAvailDataModified) {
                Map<String, String> params = new HashMap<>();
                params.put("origin", Integer.toString(isFrom));
                params.put("type", "1");
                RDM.stat("event_Z118", params, ReaderApplication.getApplicationImp());
            }
        }

    }

    @Override
    protected void initButtons() {
        mTicketTitle.setText(
                ReaderApplication.getApplicationImp().getString(R.string.vote_dialog_recommend_ticket_count_title));
        mTicketRankTitle.setText("推荐榜周排名");
        // The recommend tab shows no available-ticket line; the help icon opens the
        // recommend-ticket help page instead.
        tv_show_ticket_avail.setVisibility(View.GONE);
        tv_count_ticket_avail.setVisibility(View.GONE);
        iv_helpcenter_ticket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                go2HelpCenter();
            }
        });
    }

    @Override
    protected void initRecyclerAdapter() {
        baseRecyclerAdapter = new BaseRecyclerAdapter<VoteItemBean>(ReaderApplication.getApplicationImp(),
                R.layout.item_recyclerview_vote, new ItemConverter<VoteItemBean>() {
            @Override
            public void convert(RecyclerView.ViewHolder viewHolder, VoteItemBean bean, final int position) {
                RecyclerViewHolder holder = (RecyclerViewHolder) viewHolder;
                holder.getView(R.id.ll_layout_recycleritem_points).setVisibility(View.GONE);
                View tickets = holder.getView(R.id.ll_layout_recycleritem_tickets);
                tickets.setVisibility(View.VISIBLE);
                ((TextView) holder.getView(R.id.tv_count_recycleritem_tickets)).setText(bean.money);
                ((TextView) holder.getView(R.id.tv_name_recycleritem_tickets)).setText(bean.name);
                // selected marks whether the user has enough tickets for this option, so options
                // the user can't afford are drawn disabled.
                tickets.setEnabled(bean.selected);
                tickets.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (LoginManager.isLoggedIn()) {
                            // Positions 0 to 4 mean one to five tickets, and position 5 means
                            // "all".
                            tryVoteBook(position);
                        } else {
                            loginWithVoteTask();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void initRecyclerView() {
        // Three columns, so the six options from setLocalData form two rows.
        layoutManager = new GridLayoutManager(ReaderApplication.getApplicationImp(), 3);
        recyclerview_vote_detail.setLayoutManager(layoutManager);
        recyclerview_vote_detail.setAdapter(baseRecyclerAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void updateVoteInfo(String json) throws Exception {
        // A malformed string throws from the constructor and the exception propagates to the
        // caller through the throws clause.
        JSONObject obj = new JSONObject(json);
        if (obj != null) {
            JSONObject vipFunctions = obj.optJSONObject("TMR");
            // "TMR.second" decides whether the option grid or the "not supported" notice is shown.
            isSupport = vipFunctions.optBoolean("second");
            int    ticketWeek = obj.optInt("rTicketWeek");//推荐票数
            JSONObject bookRank = obj.optJSONObject("rBookRank");
            int num = bookRank.optInt("num");
            int pos = bookRank.optInt("pos");
            int frontnum = bookRank.optInt("frontnum");
            int nextnum = bookRank.optInt("nextnum");
            // When the book is first, rank is its lead over the next book, e.g. num 500 and
            // nextnum 450 give 50. Otherwise it is the count needed to pass the book ahead, e.g.
            // frontnum 600 and num 500 give 101. A negative result is clamped to 0.
            int rank = 0;
            if (pos == 1) {
                rank = num - nextnum;
            } else {
                rank = frontnum - num + 1;
            }
            if(rank<0){
                rank = 0;
            }
            if (isSupport) {
                ll_content_votedetail.setVisibility(View.VISIBLE);
                recyclerview_vote_detail.setVisibility(View.VISIBLE);
                rl_empty_votedetail.setVisibility(View.GONE);
            } else {
                ll_content_votedetail.setVisibility(View.GONE);
                recyclerview_vote_detail.setVisibility(View.GONE);
                rl_empty_votedetail.setVisibility(View.VISIBLE);
                tv_nosupport_votedetail.setText("本书暂不支持投推荐票");
            }
            mTicketCount.setText(String.valueOf(ticketWeek));
            mTicketRank.setText(String.valueOf(pos));
            // The rank position is passed as the "total" argument, so it selects which sentence
            // getRankDescription builds.
            mTicketRankDesc.setText(getRankDescription(pos, rank));
            // mUserInfo is filled lazily from the logged-in user before the remaining ticket count
            // is read from it.
            if (mUserInfo == null) {
                mUserInfo = LoginManager.getLoginUser();
            }
            mTicketNumber = mUserInfo.getRecommendTicket(ReaderApplication.getApplicationImp());
            //剩余推荐票
            if (mTicketNumber > 0) {
                tv_count_ticket_rest.setText(mTicketNumber + "张");
            } else {
                // With zero or fewer tickets, the count gets the "come back tomorrow" suffix.
                tv_count_ticket_rest.setText(mTicketNumber + "张 明天再来吧");
            }
            // setLocalData reads the ticket count again. isAvailDataModified has to be set before
            // setUserVisibleHint so the visibility stat can fire.
            setLocalData();
            isAvailDataModified = true;
            setUserVisibleHint(isVisible);
            Logger.d("VoteReward_reward", "recommend_update");
        }
    }

    /**
     * Always builds six items. When logged out it assumes 5 tickets so every option is enabled,
     * and a tap then leads to login. Option i (i+1 tickets) is enabled when i < mTicketNumber, so
     * 3 tickets enable options 1 to 3 and disable 4 and 5. The adapter must already exist, so
     * initRecyclerAdapter has to run first.
     */
    protected void setLocalData() {

        voteItemBeanList.clear();
        if (!LoginManager.isLoggedIn()) {
            mTicketNumber = 5;
        } else {
            mTicketNumber = LoginManager.getLoginUser().getRecommendTicket(ReaderApplication.getApplicationImp());
        }
        for (int i = 0; i < 5; i++) {
            if (i < mTicketNumber) {
                VoteItemBean voteItemBean = new VoteItemBean();
                voteItemBean.selected = true;
                voteItemBean.money = (i + 1) + "张";
                voteItemBean.name = "推荐票";
                voteItemBeanList.add(voteItemBean);
            } else {
                VoteItemBean voteItemBean = new VoteItemBean();
                voteItemBean.selected = false;
                voteItemBean.money = (i + 1) + "张";
                voteItemBean.name = "推荐票";
                voteItemBeanList.add(voteItemBean);
            }
        }
        //全部
        VoteItemBean voteItemBean = new VoteItemBean();
        // "All" is enabled whenever at least one ticket remains.
        if (mTicketNumber > 0) {
            voteItemBean.selected = true;
        } else {
            voteItemBean.selected = false;
        }
        voteItemBean.money = "全部";
        voteItemBean.name = "推荐票";
        voteItemBeanList.add(voteItemBean);

        baseRecyclerAdapter.setData(voteItemBeanList);
    }

    /**
     * Reply codes: 0 is success (handled only when a handler exists), 101 is not enough tickets,
     * 102 is a user name error, 104 is forbidden, and anything else shows a generic error. Code 0
     * with no handler therefore falls through to the generic error. A JSON parse failure shows the
     * network error toast.
     */
    @Override
    protected void onReceiveData(final String json, final int number) {
        try {
            //投出推荐票的json
            JSONObject obj = new JSONObject(json);
            int code = obj.optInt("code");
            if (code == 0 && mHandler != null) {
                // Stored in the shared author fields so the success dialog below can show them.
                authorThanks = obj.optString("authorThanks");
                authorName = obj.optString("author");
                authorIconUrl = obj.optString("authorIcon");
                final String msg = obj.optString("msg");
                final int thankType = obj.optInt("thankType");

                //在主线程刷新票数
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (getActivity() != null) {
                                // The remaining count after the vote, e.g. 5 held and 2 cast
                                // leaves 3. A negative result is not written, so the stored count
                                // never drops below zero.
                                int showDialogMode = mTicketNumber - voteTicketNumber;
                                if (showDialogMode >= 0) {
                                    mUserInfo.setRecommendTicket(ReaderApplication.getApplicationImp(), showDialogMode);
                                    UserDataHandle.getInstance().updateRecommendTicket(showDialogMode);
                                }

                                //成功投出票
                                PreferenceUtil.getInstance(ReaderApplication.getApplicationImp(), "rewardvote")
                                        .putBoolean("isFirstVote", true);
                                Activity activityContainer = getActivity();
                                // Lets a VoteChooseTabActivity host react to the success before
                                // the dialog appears.
                                if (activityContainer instanceof VoteChooseTabActivity) {
                                    ((VoteChooseTabActivity)activityContainer).onVoteSuccess();
                                }

                                // The dialog is shown only while the host activity is not
                                // finishing.
                                if (activityContainer != null && !activityContainer.isFinishing()) {
                                    VoteSuccessDialog2 voteSuccessDialog = new VoteSuccessDialog2(activityContainer,
                                                                                                  authorName,
                                                                                                  authorIconUrl,
                                                                                                  authorThanks,
                                                                                                  voteTicketNumber,
                                                                                                  thankType,
                                                                                                  msg);
                                    voteSuccessDialog.setOnDismissListener(new NightModeDismissListener() {

                                        @Override
                                        public NightModeMask getNightModeMask() {
                                            return voteSuccessDialog.getNightModeUtil();
                                        }

                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            super.onDismiss(dialog);

                                            // Sent only after the dialog closes, with arg1 =
                                            // number and arg2 = voteTicketNumber.
                                            mHandler.obtainMessage(65568, number, voteTicketNumber)
                                                    .sendToTarget();
                                        }
                                    });
                                    voteSuccessDialog.setCancelable(true);
                                    voteSuccessDialog.setCanceledOnTouchOutside(true);

                                    voteSuccessDialog.show();
                                    RDM.stat("event_z521", getVoteSucOrigin(),
                                             ReaderApplication.getApplicationImp());
                                }
                            }
                        } catch (Exception e) {
                            // Any failure while updating the UI is reported as a network error.
                            showToast(ReaderApplication.getApplicationImp().getString(R.string.common_net_error));
                        }
                    }
                });
            } else if (code == 101) {
                onNotEnoughTicket();
            } else if (code == 102) {
                showToast(ReaderApplication.getApplicationImp().getString(R.string.vote_toast_username_error));
            } else if (code == 104) {
                showToast(ReaderApplication.getApplicationImp().getString(R.string.vote_toast_forbidden));
            } else {
                showToast(ReaderApplication.getApplicationImp().getString(R.string.vote_toast_error));
            }
        } catch (Exception e) {
            showToast(ReaderApplication.getApplicationImp().getString(R.string.common_net_error));
        }
    }

    /**
     * Maps isFrom to the stat origin: 0 to "1", 1 to "0", 4 to "3", 5 to "2", 9 to "4"; any other
     * value gives an empty origin.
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
            case 4:
                origin = "3";
                break;
            case 5:
                origin = "2";
                break;
            case 9:
                origin = "4";
                break;
            default:
                break;
        }
        Map<String, String> params = new HashMap<>();
        params.put("origin", origin);
        return params;
    }

    @Override
    protected void onNotEnoughTicket() {
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    UserDataHandle.getInstance()
                            .openWebPage(getActivity(), "help/help7.2.html?tf=1&fp=1", "如何获得推荐票");
                }
            });
        } else {
            showToast(ReaderApplication.getApplicationImp().getString(R.string.vote_toast_no_ticket));
        }
    }

    @Override
    protected void tryVoteBook(int index) {
        // Index 0 to 4 votes 1 to 5 tickets. Index 5 or above votes everything mUserInfo holds. If
        // mUserInfo is null or the index is negative, voteTicketNumber keeps its previous value.
        if (index >= 0 && index < 5) {
            voteTicketNumber = index + 1;
        } else if (index >= 5) {//投出全部的推荐票
            if (mUserInfo != null) {
                voteTicketNumber = mUserInfo.getRecommendTicket(ReaderApplication.getApplicationImp());
            }
        }
        startVoteTask(1);
        Map<String, String> params = new HashMap<>();
        // The grid index itself is sent as the Z122 origin.
        params.put("origin", Integer.toString(index));
        RDM.stat("event_Z122", params, ReaderApplication.getApplicationImp());
    }

    @Override
    protected String getVoteType() {
        return "1";
    }

    /**
     * A total of 0 or less gives a plain call to vote. A total of 1 (book in first place) says how
     * many votes until the next book catches up. Any other total says how many votes lift the book
     * one place. The number is set at size 20 in red and the surrounding text at size 14 in grey.
     */
    @Override
    protected CharSequence getRankDescription(int total, int raking) {
        SpannableStringBuilder spannableStringBuilder;

        if (total <= 0) {
            spannableStringBuilder = new SpannableStringBuilder("你的推荐票支持，帮助本书上榜");
        } else if (total == 1) {
            spannableStringBuilder = new SpannableStringBuilder(getColorAndTextSizeSpan("还差",
                    14,
                    Color.parseColor("#999999")));
            spannableStringBuilder.append(getColorAndTextSizeSpan(String.valueOf(raking), 20,
                    Color.parseColor("#ff5959")));
            spannableStringBuilder.append(getColorAndTextSizeSpan("票就要被后1名追上了", 14,
                    Color.parseColor("#999999")));
        } else {
            spannableStringBuilder = new SpannableStringBuilder(getColorAndTextSizeSpan("再投",
                    14,
                    Color.parseColor("#999999")));
            spannableStringBuilder.append(getColorAndTextSizeSpan(String.valueOf(raking), 20,
                    Color.parseColor("#ff5959")));
            spannableStringBuilder.append(getColorAndTextSizeSpan("票，帮助本书提升1名", 14, Color.parseColor(
                    "#999999")));
        }
        return spannableStringBuilder;
    }

    //跳转到帮助中心 7.2
    private void go2HelpCenter() {
        final FragmentActivity currentActivity = getActivity();
        if (currentActivity != null) {
            String url = "help/help7.2.html?tf=1&fp=1";
            Intent intent = new Intent();
            intent.setClass(currentActivity, WebBrowserForContents.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("com.qq.reader.WebContent", url);
            AnimationComm.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            currentActivity.startActivity(intent);
        }
    }

    /**
     * The three load callbacks do nothing in this tab.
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
}
