/*
 * Base of the vote tabs. It reads the book and entry point from its arguments and inflates the
 * shared layout. It then lets the subclass set up its buttons, list and confirm view, and finally
 * loads the book's vote info. That info comes from the host screen's copy when there is one, else
 * from a voteInfo request whose answer is kept on the screen for the other tabs. Ticket counts and
 * balance are written to the login user before updateVoteInfo gets the JSON. Votes go out as
 * voteBook requests, drop the screen's copy so the next load is fresh, and hand the answer to
 * onReceiveData.
 */
package com.qq.reader.view.votedialogfragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlefen.fangtang.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.login.LoginCallback;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.login.model.LoginUser;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.view.ReaderToast;

import org.json.JSONObject;

/**
 * A tab of the vote screen ({@link VoteChooseTabActivity}): the book's ticket count and rank for
 * this vote type, the user's tickets and the options to vote. The book's vote info is loaded once
 * per screen (getCacheVoteInfo) and handed to {@link #updateVoteInfo}; a vote
 * ({@link #startVoteTask}) answers through {@link #onReceiveData}.
 */
public abstract class VoteAbstractFragment extends Fragment {
    /** Pay modes of startVoteTask: with book coins, with recommend tickets, with month tickets. */
    public static final int PAY_COIN = 0;
    public static final int PAY_RECOMMEND_TICKET = 1;
    public static final int PAY_MONTH_TICKET = 2;

    /**
     * Root of the inflated layout; it is null before onCreateView, and applyVoteInfo does nothing
     * while it is null.
     */
    protected View view;
    protected TextView mTicketTitle;
    protected TextView mTicketRankTitle;
    protected TextView mTicketCount;
    protected TextView mTicketRank;
    protected TextView mTicketRankDesc;
    protected TextView tv_show_ticket_avail;
    protected TextView tv_count_ticket_avail;
    protected TextView tv_show_ticket_rest;
    protected TextView tv_count_ticket_rest;
    protected TextView tv_nosupport_votedetail;
    protected ImageView iv_helpcenter_ticket;
    protected ImageView iv_point1_votedetail;
    protected ImageView iv_point2_votedetail;
    protected View ll_content_votedetail;
    protected View rl_empty_votedetail;
    protected View ll_tickets_rest;
    protected View ll_points_votedetail;
    protected RecyclerView recyclerview_vote_detail;

    /**
     * Handler that brings the info load's answers back; it is set in onCreate.
     */
    protected Handler mHandler;
    /**
     * Read once in onCreate; applyVoteInfo writes the ticket counts and balance into it.
     */
    protected LoginUser mUserInfo;
    /**
     * Comes from the "bid" argument and is 0 when the fragment has no arguments; it is sent with
     * every request.
     */
    protected long bookId;
    /**
     * Comes from the "from" argument and is 0 without arguments.
     */
    protected int isFrom;
    /**
     * Sent as activityId with every vote; it stays 0 unless a subclass sets it.
     */
    protected int activityId;
    protected boolean isVisible;
    protected boolean isSupport;
    protected boolean isAvailDataModified;
    /** 1 when the options come from the server's config, 0 for the local ones. */
    protected int isEnableConfig;
    /** The user's tickets (or balance, for rewards) as last read. */
    protected int mTicketNumber;
    protected int availTicketNumber;
    /** The tickets (or coins) of the vote being sent. */
    protected int voteTicketNumber;
    protected String authorName;
    protected String authorIconUrl;
    protected String authorThanks;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the screen's own handler when the host is a ReaderBaseActivity, otherwise a new
        // main-thread handler.
        Activity activity = getActivity();
        mHandler = activity instanceof ReaderBaseActivity ? ((ReaderBaseActivity) activity).getHandler()
                : new Handler(Looper.getMainLooper());
        Bundle args = getArguments();
        if (args != null) {
            bookId = args.getLong("bid");
            isFrom = args.getInt("from");
        }
        mUserInfo = LoginManager.getLoginUser();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching. Every field below is found before the init hooks run.
        view = inflater.inflate(R.layout.vote_fragment_layout, container, false);
        mTicketTitle = (TextView) view.findViewById(R.id.tv_ticket_title);
        mTicketRankTitle = (TextView) view.findViewById(R.id.tv_ticket_rank_title);
        mTicketCount = (TextView) view.findViewById(R.id.tv_ticket_count);
        mTicketRank = (TextView) view.findViewById(R.id.tv_ticket_rank);
        mTicketRankDesc = (TextView) view.findViewById(R.id.tv_ticket_rank_desc);
        tv_show_ticket_avail = (TextView) view.findViewById(R.id.tv_show_ticket_avail);
        tv_count_ticket_avail = (TextView) view.findViewById(R.id.tv_count_ticket_avail);
        tv_show_ticket_rest = (TextView) view.findViewById(R.id.tv_show_ticket_rest);
        tv_count_ticket_rest = (TextView) view.findViewById(R.id.tv_count_ticket_rest);
        tv_nosupport_votedetail = (TextView) view.findViewById(R.id.tv_nosupport_votedetail);
        iv_helpcenter_ticket = (ImageView) view.findViewById(R.id.iv_helpcenter_ticket);
        iv_point1_votedetail = (ImageView) view.findViewById(R.id.iv_point1_votedetail);
        iv_point2_votedetail = (ImageView) view.findViewById(R.id.iv_point2_votedetail);
        ll_content_votedetail = view.findViewById(R.id.ll_content_votedetail);
        rl_empty_votedetail = view.findViewById(R.id.rl_empty_votedetail);
        ll_tickets_rest = view.findViewById(R.id.ll_tickets_rest);
        ll_points_votedetail = view.findViewById(R.id.ll_points_votedetail);
        recyclerview_vote_detail = (RecyclerView) view.findViewById(R.id.recyclerview_vote_detail);
        // The hooks run in this fixed order. The vote info load comes last because a cached copy
        // is applied synchronously inside this call, and updateVoteInfo then needs every view in
        // place.
        initButtons();
        initRecyclerAdapter();
        initRecyclerView();
        initConfirmView();
        getCacheVoteInfo();
        return view;
    }

    public Handler getHandler() {
        return mHandler;
    }

    /**
     * The book's vote info for this screen: the copy the screen holds, else loaded from the vote
     * server (and kept by the screen). The user's tickets and balance in it are stored on the
     * user before {@link #updateVoteInfo} reads them.
     */
    protected void getCacheVoteInfo() {
        Activity activity = getActivity();
        // Only a VoteChooseTabActivity host keeps a shared copy; any other host sends a request
        // every time.
        String cached = activity instanceof VoteChooseTabActivity ? ((VoteChooseTabActivity) activity).getVoteInfo() : null;
        if (cached != null) {
            applyVoteInfo(cached);
            return;
        }
        // onPreLoad runs first, then onLoading just before the request is queued. onLoadFinished
        // ends both the success path and the error path.
        onPreLoad();
        ReaderProtocolJSONTask task = new ReaderProtocolJSONTask(new ProtocolTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask t, final String json, long time) {
                // The answer is posted to mHandler and dropped once the fragment is detached or
                // the screen is finishing, so no view is touched after close.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Activity a = getActivity();
                        if (a == null || a.isFinishing()) {
                            return;
                        }
                        if (a instanceof VoteChooseTabActivity) {
                            ((VoteChooseTabActivity) a).setVoteInfo(json);
                        }
                        applyVoteInfo(json);
                    }
                });
            }

            @Override
            public void onConnectionError(ReaderProtocolTask t, Exception e) {
                // showToast posts to the main thread itself, so it can be called from this
                // callback directly.
                showToast(ReaderApplication.getApplicationImp().getString(R.string.common_net_error));
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Activity a = getActivity();
                        // Also skipped while the layout does not exist.
                        if (a == null || a.isFinishing() || view == null) {
                            return;
                        }
                        onLoadFinished();
                    }
                });
            }
        });
        // For example, bookId 123 gives VOTE_SERVER_URL + "voteInfo?bid=123".
        task.setUrl(AppConfig2.VOTE_SERVER_URL + "voteInfo?bid=" + bookId);
        onLoading();
        TaskScheduler.getInstance().addTask(task);
    }

    private void applyVoteInfo(String json) {
        if (view == null) {
            return;
        }
        try {
            JSONObject obj = new JSONObject(json);
            // Counts are stored only for a logged-in user with a known user object; missing keys
            // become 0 through optInt.
            if (LoginManager.isLoggedIn() && mUserInfo != null) {
                mUserInfo.setRecommendTicket(ReaderApplication.getApplicationImp(), obj.optInt("recTicket"));
                mUserInfo.setMonthTicketCount(ReaderApplication.getApplicationImp(), obj.optInt("monthTicket"));
                mUserInfo.setBalance(ReaderApplication.getApplicationImp(), obj.optInt("balance"));
            }
            // Any exception, whether from parsing or from the subclass's updateVoteInfo, ends in
            // the network-error toast.
            updateVoteInfo(json);
        } catch (Exception e) {
            showToast(ReaderApplication.getApplicationImp().getString(R.string.common_net_error));
        }
        // Reached after success and after failure alike, so the loading state always ends.
        onLoadFinished();
    }

    /**
     * Sends the vote of this tab's type (getVoteType) for voteTicketNumber, paid as payType
     * ({@link #PAY_COIN}, {@link #PAY_RECOMMEND_TICKET}, {@link #PAY_MONTH_TICKET}); the answer goes
     * to {@link #onReceiveData} with payType. Asks for a login first when there is none.
     */
    protected void startVoteTask(final int payType) {
        // Without a login no request is sent. After the login the info is reloaded, but this vote
        // is not sent again.
        if (!LoginManager.isLoggedIn()) {
            loginWithVoteTask();
            return;
        }
        ReaderProtocolJSONTask task = new ReaderProtocolJSONTask(new ProtocolTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask t, String json, long time) {
                Activity a = getActivity();
                if (a instanceof VoteChooseTabActivity) {
                    ((VoteChooseTabActivity) a).setVoteInfo(null);
                }
                // Unlike the info load, the answer is not posted through mHandler before reaching
                // onReceiveData.
                onReceiveData(json, payType);
            }

            @Override
            public void onConnectionError(ReaderProtocolTask t, Exception e) {
                showToast(ReaderApplication.getApplicationImp().getString(R.string.common_net_error));
            }
        });
        // For example, bookId 5, type "1", PAY_RECOMMEND_TICKET, 3 tickets and activityId 0 give
        // voteBook?bid=5&type=1&payType=1&count=3&activityId=0.
        task.setUrl(AppConfig2.VOTE_SERVER_URL + "voteBook?bid=" + bookId + "&type=" + getVoteType() + "&payType="
                + payType + "&count=" + voteTicketNumber + "&activityId=" + activityId);
        TaskScheduler.getInstance().addTask(task);
    }

    /** Asks for a login; once logged in the vote info is loaded again. */
    protected void loginWithVoteTask() {
        Activity activity = getActivity();
        // With any other host the call does nothing: no login and no reload.
        if (activity instanceof ReaderBaseActivity) {
            ((ReaderBaseActivity) activity).setLoginNextTask(new LoginCallback() {
                @Override
                public void onLoginResult(int result) {
                    if (result == ReaderBaseActivity.LOGIN_RESULT_OK) {
                        Activity a = getActivity();
                        if (a instanceof VoteChooseTabActivity) {
                            ((VoteChooseTabActivity) a).setVoteInfo(null);
                        }
                        getCacheVoteInfo();
                    }
                }
            });
            ((ReaderBaseActivity) activity).startLogin();
        }
    }

    /** A toast on the main thread. */
    protected void showToast(final String text) {
        // A new main-looper handler on each call lets this run from any thread, such as the task
        // callbacks above.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ReaderToast.makeText(ReaderApplication.getApplicationImp(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** The text with its characters start..end shown in the vote dialogs' red. */
    protected CharSequence getStyleForDialogText(String text, int start, int end) {
        SpannableString span = new SpannableString(text);
        // Without a valid range (start not before end, or end past the text) the text comes back
        // unstyled; for example, start 2 and end 2 give no colour.
        if (start < end && end <= text.length()) {
            span.setSpan(new ForegroundColorSpan(0xffff5959), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    /** text in the colour color at textSizeDp. */
    protected CharSequence getColorAndTextSizeSpan(String text, int textSizeDp, int color) {
        SpannableString span = new SpannableString(text);
        span.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // dip2px turns textSizeDp into pixels first, because AbsoluteSizeSpan built from an int
        // takes pixels.
        span.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(textSizeDp)), 0, text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /** Finds the confirm popup of the tab, where it has one. */
    protected void initConfirmView() {
    }

    /**
     * First of the setup hooks called from onCreateView, after every view field is found.
     */
    protected abstract void initButtons();

    protected abstract void initRecyclerAdapter();

    protected abstract void initRecyclerView();

    /**
     * Gets the raw vote info JSON after the user's tickets are stored; a thrown exception shows
     * the network-error toast.
     */
    protected abstract void updateVoteInfo(String json) throws Exception;

    /**
     * Gets the voteBook answer together with the pay mode used. The host screen also calls it on
     * the reward tab for month votes paid in coins.
     */
    protected abstract void onReceiveData(String json, int payType);

    protected abstract void onNotEnoughTicket();

    protected abstract void tryVoteBook(int index);

    /**
     * Sent as the type parameter of every vote.
     */
    protected abstract String getVoteType();

    protected abstract CharSequence getRankDescription(int rank, int remain);

    /**
     * Called before a request is made, never when a cached copy is used.
     */
    public abstract void onPreLoad();

    /**
     * Called right before the info request is queued.
     */
    public abstract void onLoading();

    /**
     * Called after the info was applied or failed to parse, and after a network error while the
     * layout exists.
     */
    public abstract void onLoadFinished();
}
