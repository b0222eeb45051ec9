/*
 * Runs the month-ticket tab of a book's vote dialog. It shows the book's month tickets and
 * month-list place, then offers either ticket counts or, when a logged-in user has no tickets
 * left, three points tiers. On resume the parent reloads vote info into updateVoteInfo, which sets
 * availTicketNumber and calls refreshVoteLayout to rebuild voteItemBeanList for the shared
 * adapter. A tap goes to tryVoteBook, which either starts a ticket vote or fills the confirm popup
 * that starts a points vote. The reply reaches onReceiveData, which branches on availTicketNumber
 * again, so the list mode and the reply handling depend on that one field.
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
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.WebBrowserForContents;
import com.qq.reader.common.db.handle.UserDataHandle;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptions;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.utils.AnimationComm;
import com.qq.reader.common.utils.NightModeMask;
import com.qq.reader.module.bookstore.qnative.listener.DebouncedClickListener;
import com.qq.reader.view.NightModeDismissListener;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.recycler.BaseRecyclerAdapter;
import com.qq.reader.view.recycler.ItemConverter;
import com.qq.reader.view.recycler.RecyclerViewHolder;
import com.ixlefen.fangtang.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Fills in VoteAbstractFragment's hooks for the list, buttons, confirm popup and vote replies.
 * Fields such as availTicketNumber, voteTicketNumber, mHandler, isFrom and view come from that
 * parent.
 */
public class VoteMonthFragment extends VoteAbstractFragment {

    /**
     * Views of the points confirm popup, looked up inside confirm_layout by initConfirmView; they
     * stay null until it has run.
     */
    TextView tv_name,tv_price, tv_submit ,tv_extra_gift;
    ImageView img_gift;
    private RelativeLayout confirm_layout_container;
    protected View confirm_layout;
    /**
     * Rebuilt in place by setLocalDataByTickets or setLocalDataByPoints. tryVoteBook reads it by
     * adapter position, so its order must match what the grid shows.
     */
    List<VoteItemBean> voteItemBeanList = new ArrayList<>();
    RecyclerView.LayoutManager layoutManager;
    BaseRecyclerAdapter baseRecyclerAdapter;
    private NightModeMask nightModeUtil;
    /**
     * Points votes report their result only through this listener; if none is set, onReceiveData
     * drops that reply.
     */
    private MonthPointClickListener monthPointItemClickListener;
    /**
     * Taken from the "msg" field of a successful ticket vote and passed to the success dialog.
     */
    protected String activePointExtInfo;

    /**
     * Stat tag sent when the tab becomes visible; it matches the value getVoteType returns.
     */
    private String type = "2";

    public VoteMonthFragment(){
    }

    /**
     * Makes the option grid visible when posted or run.
     */
    private Runnable voteDetailShowRun = new Runnable() {
        @Override
        public void run() {
            recyclerview_vote_detail.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Records visibility and fires the view stat only once vote data has loaded. updateVoteInfo
     * calls this again after loading, so the stat fires on load if the tab is already visible, or
     * later when it becomes visible.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        if (isVisible && isAvailDataModified) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("origin", Integer.toString(isFrom));
            map.put("type", type);
            RDM.stat("event_Z118", map, ReaderApplication.getApplicationImp());
        }
        //页面可见时隐藏仍在显示的确认弹窗
        if (isVisible && confirm_layout != null && confirm_layout.isShown()) {
            confirm_layout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initRecyclerView() {
        // Three columns, so the six ticket options fill two rows and the three points tiers fill
        // one.
        layoutManager = new GridLayoutManager(ReaderApplication.getApplicationImp(), 3);
        recyclerview_vote_detail.setLayoutManager(layoutManager);
        recyclerview_vote_detail.setAdapter(baseRecyclerAdapter);
    }

    /**
     * With tickets left each item is a ticket count; without, a points tier with its picture.
     * A tap votes (or opens the points confirm popup) when logged in, else asks for a login.
     */
    @Override
    protected void initRecyclerAdapter() {
        // initRecyclerView hands baseRecyclerAdapter to the RecyclerView, so this must run first
        // or the grid gets no adapter.
        baseRecyclerAdapter = new BaseRecyclerAdapter<VoteItemBean>(ReaderApplication.getApplicationImp(),
                R.layout.item_recyclerview_vote, new ItemConverter<VoteItemBean>() {
            @Override
            public void convert(RecyclerView.ViewHolder viewHolder, VoteItemBean bean, final int position) {
                RecyclerViewHolder holder = (RecyclerViewHolder) viewHolder;
                // The mode is read from availTicketNumber at bind time, not from the bean, so the
                // list contents and this field must change together, as refreshVoteLayout does.
                boolean tickets = availTicketNumber > 0;
                View ticketItem = holder.getView(R.id.ll_layout_recycleritem_tickets);
                View pointItem = holder.getView(R.id.ll_layout_recycleritem_points);
                ticketItem.setVisibility(tickets ? View.VISIBLE : View.GONE);
                pointItem.setVisibility(tickets ? View.GONE : View.VISIBLE);
                View clickable;
                if (tickets) {
                    ((TextView) holder.getView(R.id.tv_count_recycleritem_tickets)).setText(bean.money);
                    ((TextView) holder.getView(R.id.tv_name_recycleritem_tickets)).setText(bean.name);
                    clickable = ticketItem;
                } else {
                    ((ImageView) holder.getView(R.id.iv_icon_recycleritem_points)).setImageResource(bean.count);
                    ((TextView) holder.getView(R.id.tv_name_recycleritem_points)).setText(bean.name);
                    ((TextView) holder.getView(R.id.tv_count_recycleritem_points)).setText(bean.ticket);
                    clickable = holder.getView(R.id.ll_icon_recycleritem_points);
                }
                // Only selected beans are tappable. With 2 tickets left, "1张", "2张" and "全部" are
                // enabled and "3张" to "5张" are disabled.
                clickable.setEnabled(bean.selected);
                clickable.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The adapter position is passed on as the option index. Users who are not
                        // logged in get the parent's login flow instead of a vote.
                        if (LoginManager.isLoggedIn()) {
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
    protected void initButtons(){
        mTicketTitle.setText(ReaderApplication.getApplicationImp().getString(R.string.vote_dialog_month_ticket_count_title));
        mTicketRankTitle.setText("风云榜月排名");
        tv_show_ticket_rest.setText("本月剩余：");
        // The points detail row from the shared layout is hidden on this tab.
        ll_points_votedetail.setVisibility(View.GONE);
        iv_helpcenter_ticket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                go2HelpCenter();
            }
        });

    }

    private void refreshVoteLayout(){
        // Users who are not logged in see the ticket list, since setLocalDataByTickets then treats
        // them as having 5 tickets. Logged-in users with zero tickets get the points tiers.
        if (!LoginManager.isLoggedIn() || availTicketNumber > 0) {
            setLocalDataByTickets();
        } else {
            setLocalDataByPoints();
        }
    }

    @Override
    protected void initConfirmView(){
        // Tapping anywhere on the root dismisses an open confirm popup. confirm_layout is assigned
        // a few lines below, before any tap can arrive.
        view.findViewById(R.id.root_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(confirm_layout.getVisibility() == View.VISIBLE){
                    confirm_layout.setVisibility(View.GONE);
                }
            }
        });
        confirm_layout_container = (RelativeLayout)view.findViewById(R.id.confirm_layout_container);
        // The popup's child views are looked up within this container, not the whole fragment
        // view.
        confirm_layout = view.findViewById(R.id.ll_confirm_layout_container);
        img_gift = (ImageView) confirm_layout.findViewById(R.id.img_gift);
        tv_price = (TextView) confirm_layout.findViewById(R.id.tv_price);
        tv_name = (TextView) confirm_layout.findViewById(R.id.tv_name);
        tv_submit = (TextView) confirm_layout.findViewById(R.id.tv_submit);
        tv_extra_gift= (TextView) confirm_layout.findViewById(R.id.tv_extra_gift);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The tickets-left row is only meaningful for a logged-in user.
        if (LoginManager.isLoggedIn()) {
            ll_tickets_rest.setVisibility(View.VISIBLE);
        } else {
            ll_tickets_rest.setVisibility(View.GONE);
        }
        // Asks the parent for vote info on every resume, so tickets left and rank are refreshed
        // after leaving and returning.
        getCacheVoteInfo();
    }

    /**
     * The book's month tickets and place on the month list, and the user's tickets left; the
     * options follow the tickets left (ticket counts, or points tiers when none are left).
     */
    @Override
    protected void updateVoteInfo(String json) throws Exception {
        JSONObject obj = new JSONObject(json);
        isSupport = obj.optJSONObject("TMR").optBoolean("third");
        JSONObject bookRank = obj.optJSONObject("mBookRank");
        int pos = bookRank.optInt("pos");
        int num = bookRank.optInt("num");
        // When the book is first, this is its lead over second place: num 300, nextnum 250 gives
        // 50. Otherwise it is the votes needed to pass the book above: frontnum 230, num 200 gives
        // 31. The next line clamps negatives to 0.
        int rank = pos == 1 ? num - bookRank.optInt("nextnum") : bookRank.optInt("frontnum") - num + 1;
        mTicketCount.setText(String.valueOf(obj.optInt("mTicketMonth")));
        mTicketRank.setText(String.valueOf(pos));
        // The list place is passed as the first argument, so getRankDescription picks its wording
        // by place: first, above first, or lower.
        mTicketRankDesc.setText(getRankDescription(pos, Math.max(rank, 0)));
        if (mUserInfo == null) {
            mUserInfo = LoginManager.getLoginUser();
        }
        // This count decides both the options shown and how onReceiveData treats the next reply.
        availTicketNumber = mUserInfo.getMonthTicketCount(ReaderApplication.getApplicationImp());
        tv_count_ticket_rest.setText(availTicketNumber + "张");
        ll_content_votedetail.setVisibility(isSupport ? View.VISIBLE : View.GONE);
        recyclerview_vote_detail.setVisibility(isSupport ? View.VISIBLE : View.GONE);
        rl_empty_votedetail.setVisibility(isSupport ? View.GONE : View.VISIBLE);
        if (!isSupport) {
            tv_nosupport_votedetail.setText("本书暂不支持投月票");
        }
        // Rebuild the options, mark data as loaded, then replay the visibility hint so the view
        // stat can fire now that data exists.
        refreshVoteLayout();
        isAvailDataModified = true;
        setUserVisibleHint(isVisible);
    }

    private void setLocalDataByTickets(){

        // Cleared first so repeated refreshes do not append a second set of options.
        voteItemBeanList.clear();

        if(!LoginManager.isLoggedIn()){
            // A user who is not logged in sees all options enabled; a tap then leads to login
            // rather than a vote.
            availTicketNumber = 5;
        }

        // Always builds five fixed counts, 1 to 5, and only enables the first availTicketNumber of
        // them. With 3 left, "1张" to "3张" are enabled and "4张" and "5张" are not.
        for(int i = 0 ;i<5 ; i++) {

            if(i<availTicketNumber) {

                VoteItemBean itemBean = new VoteItemBean();
                itemBean.selected = true;
                itemBean.money = i + 1 + "张";
                itemBean.name = "月票";
                voteItemBeanList.add(itemBean);
            }
            else {
                VoteItemBean itemBean2 = new VoteItemBean();
                itemBean2.selected = false;
                itemBean2.money = i + 1 + "张";
                itemBean2.name = "月票";
                voteItemBeanList.add(itemBean2);
            }
        }
        // The sixth option, "全部", sits at index 5. tryVoteBook maps any index of 5 or above to
        // every ticket the user has.
        VoteItemBean itemBeanFinal = new VoteItemBean();
        if (availTicketNumber > 0) {
            itemBeanFinal.selected = true;

        }
        else {
            itemBeanFinal.selected = false;
        }
        itemBeanFinal.money = "全部";
        itemBeanFinal.name = "月票";
        voteItemBeanList.add(itemBeanFinal);
        baseRecyclerAdapter.setData(voteItemBeanList);

    }

    /**
     * money here must stay numeric because fillConfirmLayout divides it by 10000: 10000 → 1,
     * 100000 → 10, 500000 → 50.
     */
    private void setLocalDataByPoints(){

        voteItemBeanList.clear();
        VoteItemBean itemBean = new VoteItemBean();
        itemBean.selected = true;
        itemBean.count = R.drawable.btn_1wyuedian_vote;
        itemBean.name = "填坑铲";
        itemBean.money = "10000";
        itemBean.ticket = "赠投1月票";
        voteItemBeanList.add(itemBean);

        VoteItemBean itemBean2 = new VoteItemBean();
        itemBean2.selected = true;
        itemBean2.count = R.drawable.btn_10wyuedian_vote;
        itemBean2.name = "按摩椅";
        itemBean2.money = "100000";
        itemBean2.ticket = "赠投10月票";
        voteItemBeanList.add(itemBean2);

        VoteItemBean itemBean3 = new VoteItemBean();
        itemBean3.selected = true;
        itemBean3.count = R.drawable.btn_50wyuedian_vote;
        itemBean3.name = "榜上有名";
        itemBean3.money = "500000";
        itemBean3.ticket = "赠投50月票";
        voteItemBeanList.add(itemBean3);

        baseRecyclerAdapter.setData(voteItemBeanList);
    }

    @Override
    protected void onReceiveData(String data, final int origin) {
        try {
            JSONObject jsobj = new JSONObject(data);
            // The mode is judged when the reply arrives, from the same field that chose the list
            // at tap time.
            if (availTicketNumber > 0) {
                //月票
                int code = jsobj.optInt("code");
                // Code 0 is a successful ticket vote; the author details it carries feed the
                // success dialog.
                if (code == 0) {
                    authorName = jsobj.optString("author");
                    authorThanks = jsobj.optString("authorThanks");
                    authorIconUrl = jsobj.optString("authorIcon");
                    activePointExtInfo = jsobj.optString("msg");
                    final int thankType = jsobj.optInt("thankType");
                    // Stops before posting if the fragment is already detached.
                    if (getActivity() == null) {
                        return;
                    }

                    // The count update and dialog run in a Runnable posted to mHandler rather than
                    // directly in this callback.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // New count is the tickets before the vote minus the tickets used:
                                // 5 - 3 = 2. A negative result is not stored, so the saved count
                                // never goes below zero here.
                                int remain = mTicketNumber - voteTicketNumber;
                                if (remain >= 0) {
                                    mUserInfo.setMonthTicketCount(ReaderApplication.getApplicationImp(), remain);
                                    UserDataHandle.getInstance().saveMonthTicketCount(remain);
                                }
                                Activity activity = getActivity();
                                // Checked again inside the Runnable, because the activity may have
                                // finished between posting and running.
                                if (activity == null || activity.isFinishing()) {
                                    return;
                                }

                                final VoteSuccessDialog successDialog = new VoteSuccessDialog(activity, authorIconUrl, authorName, authorThanks, thankType, activePointExtInfo, voteTicketNumber);
                                successDialog.setOnDismissListener(new NightModeDismissListener() {
                                    @Override
                                    public NightModeMask getNightModeMask() {
                                        return successDialog.getNightModeUtil();
                                    }

                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        super.onDismiss(dialog);
                                        // Closing the success dialog sends message 65568 to
                                        // mHandler, carrying the vote origin and the number of
                                        // tickets used.
                                        mHandler.obtainMessage(65568, origin, voteTicketNumber).sendToTarget();
                                    }
                                });
                                successDialog.setCancelable(true);
                                successDialog.setCanceledOnTouchOutside(true);
                                successDialog.show();
                                RDM.stat("event_z524", getVoteSucOrigin(origin), ReaderApplication.getApplicationImp());
                                // The host activity, when it is the vote tab activity, is told
                                // about the success as well.
                                if (activity instanceof VoteChooseTabActivity) {
                                    ((VoteChooseTabActivity) activity).onVoteSuccess();
                                }
                            } catch (final Exception e) {
                                ReaderToast.makeText(ReaderApplication.getApplicationImp(), R.string.common_net_error, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else if (code == -10000) {
                    // -10000 goes to onNotEnoughTicket, -10001 and -10002 share the over-limit
                    // toast, -5000 gets the forbidden toast, and any other code gets the generic
                    // error toast.
                    onNotEnoughTicket();
                } else if (code == -10001 || code == -10002) {
                    showToast(ReaderApplication.getApplicationImp().getString(R.string.vote_toast_over_limit));
                } else if (code == -5000) {
                    showToast(ReaderApplication.getApplicationImp().getString(R.string.vote_toast_forbidden));
                } else {
                    showToast(ReaderApplication.getApplicationImp().getString(R.string.vote_toast_error));
                }
            } else {
                // In points mode the raw reply and the points amount in voteTicketNumber go to the
                // listener unparsed.
                if (monthPointItemClickListener != null) {
                    monthPointItemClickListener.onVoteResult(data, voteTicketNumber);
                }
            }
        } catch (Exception e) {
            // Malformed JSON or any other thrown exception is reported as a network error.
            showToast(ReaderApplication.getApplicationImp().getString(R.string.common_net_error));
        }
    }

    /**
     * Maps the entry point isFrom and the vote origin index to a stat value: isFrom 1 with index 2
     * gives "0", and with index 0 gives "1". Any other index, or an unlisted isFrom, sends an
     * empty string.
     */
    protected Map<String, String> getVoteSucOrigin(int index) {
        // This local shadows the type field and only labels the success stat.
        String type = "";
        switch (isFrom) {
            case 0:
                if (index == 2) {
                    type = "2";
                } else if (index == 0) {
                    type = "3";
                }
                break;
            case 1:
                if (index == 2) {
                    type = "0";
                } else if (index == 0) {
                    type = "1";
                }
                break;
            case 4:
                if (index == 2) {
                    type = "6";
                } else if (index == 0) {
                    type = "7";
                }
                break;
            case 5:
                if (index == 2) {
                    type = "4";
                } else if (index == 0) {
                    type = "5";
                }
                break;
            case 9:
                if (index == 2) {
                    type = "8";
                } else if (index == 0) {
                    type = "9";
                }
                break;
        }
        Map<String, String> mapVote = new HashMap<String, String>();
        mapVote.put("origin", type);
        return mapVote;
    }

    @Override
    protected void onNotEnoughTicket() {
        // With a handler, opens the help page on how to get month tickets; without one, only a
        // toast is shown.
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    UserDataHandle.getInstance().openWebPage(getActivity(),"help/help6.2.html?tf=1&fp=1" , "如何获得月票");
                }
            });
        } else {
            showToast(ReaderApplication.getApplicationImp().getString(R.string.vote_toast_no_ticket));
        }
    }

    @Override
    protected void tryVoteBook(int index) {
        // In ticket mode the index is a count: index 2 votes 3 tickets, and index 5 ("全部") votes
        // the whole stored count. A negative index leaves voteTicketNumber as it was.
        if (availTicketNumber > 0) {
            if (index >= 0 && index < 5) {
                voteTicketNumber = index + 1;
            } else if (index >= 5) {
                voteTicketNumber = mUserInfo.getMonthTicketCount(ReaderApplication.getApplicationImp());
            }
            // Ticket votes start with origin 2, and points votes in fillConfirmLayout start with
            // origin 0. That origin reaches onReceiveData and getVoteSucOrigin.
            startVoteTask(2);

            Map<String, String> mapVote = new HashMap<String, String>();
            mapVote.put("origin", Integer.toString(index));
            RDM.stat("event_Z123", mapVote, ReaderApplication.getApplicationImp());
        } else {
            // Points mode opens the confirm popup instead of voting, which needs initConfirmView
            // to have run first.
            if (confirm_layout != null) {
                calculateConfirmLayoutPostionByIndex(index);
                VoteItemBean itemBean = voteItemBeanList.get(index);
                if (itemBean != null) {
                    activityId = itemBean.activityId;
                    fillConfirmLayout(itemBean, index);
                }
            }
        }
    }

    private void fillConfirmLayout(VoteItemBean itemBean, final int index) {

        // When isEnableConfig is 1, the picture is loaded from the bean's imageUrl; otherwise it
        // falls back to the local drawable held in count.
        if (isEnableConfig == 1) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                ImageLoader.getInstance(getActivity()).displayImage(itemBean.imageUrl, img_gift, ImageOptions.getInstance().getGiftImageOptions());
            }
        } else {
            img_gift.setImageResource(itemBean.count);
        }
        tv_name.setText(itemBean.name);
        // Integer division, so money must be a plain integer string, or parseInt throws. For
        // example, 500000 / 10000 = 50 gives "50万书币", and any amount below 10000 shows 0.
        int price = Integer.parseInt(itemBean.money)/10000;
        tv_price.setText(price+"万书币");
        if (!TextUtils.isEmpty(itemBean.ticket)) {
            tv_extra_gift.setVisibility(View.VISIBLE);
            tv_extra_gift.setText(itemBean.ticket);
        } else {
            tv_extra_gift.setVisibility(View.GONE);
        }
        // Confirming hides the popup, turns the tier index into points (0 → 10000, 1 → 100000, 2 →
        // 500000, the same amounts as the beans' money), then starts the vote with origin 0. Any
        // other index keeps the previous voteTicketNumber.
        tv_submit.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                confirm_layout.setVisibility(View.GONE);
                RDM.stat("event_z514", null, ReaderApplication.getApplicationImp());
                switch (index) {
                    case 0:
                        voteTicketNumber = 10000;
                        break;
                    case 1:
                        voteTicketNumber = 100000;
                        break;
                    case 2:
                        voteTicketNumber = 500000;
                        break;
                    default:
                        break;
                }
                startVoteTask(0);
                Map<String, String> mapVote = new HashMap<String, String>();
                mapVote.put("origin", Integer.toString(index));
                RDM.stat("event_Z124", mapVote, ReaderApplication.getApplicationImp());
            }
        });
        // Tapping the popup body does exactly what the submit button does, so either tap confirms
        // the vote.
        confirm_layout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                confirm_layout.setVisibility(View.GONE);
                RDM.stat("event_z514", null, ReaderApplication.getApplicationImp());
                switch (index) {
                    case 0:
                        voteTicketNumber = 10000;
                        break;
                    case 1:
                        voteTicketNumber = 100000;
                        break;
                    case 2:
                        voteTicketNumber = 500000;
                        break;
                    default:
                        break;
                }
                startVoteTask(0);
                Map<String, String> mapVote = new HashMap<String, String>();
                mapVote.put("origin", Integer.toString(index));
                RDM.stat("event_Z124", mapVote, ReaderApplication.getApplicationImp());
            }
        });
        // Shown only after every field and listener is set, so the popup never appears half
        // filled.
        confirm_layout.setVisibility(View.VISIBLE);
    }

    private void calculateConfirmLayoutPostionByIndex(int position) {
    }

    @Override
    protected String getVoteType() {
        return "2";
    }

    @Override
    protected CharSequence getRankDescription(int difNext, int weekTicketsTotal) {

        SpannableStringBuilder s;
        if (difNext <= 0) {
            s = new SpannableStringBuilder("你的月票支持，帮助本书上榜");
        } else {
            if (difNext == 1) {

                // Grey 14 text around a red 20 number, so the vote figure stands out.
                s = new SpannableStringBuilder(getColorAndTextSizeSpan("还差",14,Color.parseColor("#999999")));

                s.append(getColorAndTextSizeSpan(String.valueOf(weekTicketsTotal),20,Color.parseColor("#ff5959")));

                s.append(getColorAndTextSizeSpan("票就要被后1名追上啦",14,Color.parseColor("#999999")));

            } else {
                s = new SpannableStringBuilder(getColorAndTextSizeSpan("再投",14,Color.parseColor("#999999")));

                s.append(getColorAndTextSizeSpan(String.valueOf(weekTicketsTotal),20,Color.parseColor("#ff5959")));

                s.append(getColorAndTextSizeSpan("票，帮助本书提升1名",14,Color.parseColor("#999999")));

            }
        }
        return s;
    }

    private void go2HelpCenter() {
        FragmentActivity act = getActivity();
        if (act != null) {
            Intent intent = new Intent();
            intent.setClass(act, WebBrowserForContents.class);
            // REORDER_TO_FRONT brings an already open help browser forward instead of stacking a
            // new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("com.qq.reader.WebContent",
                    "help/help6.2.html?tf=1&fp=1"
            );
            AnimationComm.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            act.startActivity(intent);
        }
    }

    /**
     * Must be set before a points vote for its result to be delivered.
     */
    public void setMonthPointItemClickListener(MonthPointClickListener monthPointItemClickListener) {
        this.monthPointItemClickListener = monthPointItemClickListener;
    }

    /**
     * This tab has nothing to do at these load stages.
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
     * Receives the raw reply of a points vote together with the points amount used.
     */
    public interface MonthPointClickListener{
        void onVoteResult(String result, int voteTicketNumber);
    }

}
