/*
 * Renders a bookstore card of up to three books, each with a cover, title, weekly ticket count and
 * a vote button, and sends votes to the server. parseData fills the item list from the JSON "list"
 * array. attachView then binds items to the three fixed slot layouts and sets the buttons from the
 * cached recommend-ticket balance; on the first logged-in attach it also asks the server for a
 * fresh balance. A button tap logs the user in if needed and then queues a VoteTask, whose
 * callbacks post their UI changes through runOnMainThread. mUserInfo and each item's weekTickets
 * are shared between the binding code and these callbacks.
 */
package com.qq.reader.module.bookstore.secondpage.card;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptions;
import com.qq.reader.common.login.LoginCallback;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.login.model.LoginUser;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.protocol.VoteTask;
import com.qq.reader.common.readertask.protocol.VoteTicketQueryTask;
import com.qq.reader.common.stat.newstat.StatParams;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.common.utils.networkUtil.NetworkChecker;
import com.qq.reader.module.bookstore.qnative.card.SecondPageBaseCard;
import com.qq.reader.module.bookstore.qnative.card.impl.CardTitle;
import com.qq.reader.module.bookstore.qnative.item.BaseItem;
import com.qq.reader.module.bookstore.qnative.item.BookItem;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.qq.reader.view.ReaderToast;
import com.ixlefen.fangtang.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookThreeItemWithButtonCard extends SecondPageBaseCard {
    /**
     * Cleared before the first balance query so later attachView calls skip it; the query's error
     * callback sets it back to true so the next attach tries again.
     */
    private boolean isLoadDataFirst = true;
    /**
     * Three fixed slots; every loop over the items stops at this array's length, so list entries
     * past the third are parsed but never shown.
     */
    private int[] itemLayoutIds = {R.id.book_item_1,
            R.id.book_item_2, R.id.book_item_3};
    /**
     * Selectors for StatVoteClick and StatVoteExposure; they only choose which stat key is
     * reported.
     */
    private static final int CLICK_TYPE_BUTTON = 0;
    private static final int CLICK_TYPE_BOOK = 1;
    private static final int EXPOSURE_TYPE_BUTTON = 2;
    private static final int EXPOSURE_TYPE_BOOK = 3;

    /**
     * Read once when the card is constructed and may be null; attachView and the vote callback
     * fetch it again when null, and the ticket query replaces it.
     */
    LoginUser mUserInfo = LoginManager.getLoginUser();

    public BookThreeItemWithButtonCard(NativePage bindPage, String cardId2) {
        super(bindPage, cardId2);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.book_column_three_with_button_card_layout;
    }

    /**
     * Clears earlier items first so a second parse does not append duplicates. Returns true only
     * when "list" exists and has at least one entry, and every entry becomes a VoteBookItem,
     * including those beyond the three slots.
     */
    @Override
    protected boolean parseData(JSONObject object) throws Exception {
        boolean success = false;
        getItemList().clear();

        mServerTitle = object.optString("title");
        mPromotionName = object.optString("pushName");

        JSONArray allList = object.optJSONArray("list");
        for (int i = 0; allList != null && i < allList.length(); i++) {
            JSONObject itemJson = allList.optJSONObject(i);
            VoteBookItem item = new VoteBookItem();
            item.parseData(itemJson);
            addItem(item);
        }

        success = allList != null && allList.length() > 0 ? true : false;
        return success;
    }

    /**
     * Binds up to three items, then sets the buttons. When logged in, they are enabled if the
     * cached user has more than zero recommend tickets and disabled with the no-ticket text
     * otherwise, including when no user object is available. When logged out, they stay enabled so
     * a tap can lead to login. With an empty list only the title is set: no button state, time
     * stamp or exposure stats.
     */
    @Override
    public void attachView() {
        ((CardTitle) ViewUtils.findView(getRootView(), R.id.title_view)).setCardTitle(0, mServerTitle, mPromotionName, null);
        List<BaseItem> items = getItemList();
        for (int i = 0; items != null && i < items.size()
                && i < itemLayoutIds.length;
             i++) {
            final VoteBookItem item = (VoteBookItem) items
                    .get(i);
            final View container = ViewUtils.findView(
                    getRootView(), itemLayoutIds[i]);

            // Only slots that receive an item are made visible here; the others keep the
            // visibility the layout gives them.
            container.setVisibility(View.VISIBLE);
            final int position = i;
            fillSingleBookInfo(container, item, position);
        }

        if (items != null && items.size() > 0) {
            if (LoginManager.isLoggedIn()) {
                if (mUserInfo == null) {
                    mUserInfo = LoginManager.getLoginUser();
                }
                if (mUserInfo != null) {
                    if (mUserInfo.getRecommendTicket(ReaderApplication.getApplicationImp()) > 0) {
                        updateVoteButton(true);
                    } else {
                        updateVoteButton(false);
                    }
                } else {
                    updateVoteButton(false);
                }
                // The balance query runs only on the first logged-in attach; its reply calls
                // updateVoteButton again and may override the state just set from the cache.
                if (isLoadDataFirst) {
                    isLoadDataFirst = false;
                    getQuaryUserInfo();
                }

            } else {
                updateVoteButton(true);
            }

            // The current time goes into the inherited mDis field before the column and per-item
            // exposure stats are sent.
            mDis = System.currentTimeMillis();
            statColumnExposure();
            setExposure(items);
        }
    }

    /**
     * Fills one slot. The cover comes from a URL built from the book id. A tap on the cover frame
     * records a "bid" click and opens the book detail with that stat's encoded params. The slot
     * also gets the title, the weekly count line and the vote button. The button is reset to the
     * vote text and enabled here, so the updateVoteButton call later in attachView decides its
     * final state.
     */
    private void fillSingleBookInfo(final View container, final VoteBookItem item, final int position) {
        if (item == null) {
            return;
        }
        ImageView imgBook = (ImageView) ViewUtils.findView(
                container, R.id.img_book_cover);
        ImageLoader.getInstance(getEvnetListener().

                        getFromActivity()).

                displayImage(DensityUtil.getBookCoverUrl(item.getBookId()), imgBook, ImageOptions.getInstance().

                        getCoverOptions());
        ViewUtils.

                findViewById(container, R.id.fl_book_image).

                setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        if (item != null) {
                            StatParams params = statItemClick(
                                    "bid",
                                    String.valueOf(item.getBookId()), position);
                            JumpUtil.openBookDetail(getEvnetListener().getFromActivity(),
                                    String.valueOf(item.getBookId()), item.mStatParamString, params.encode(), null, null);
                        }
                    }
                });
        ( (TextView)ViewUtils.

                findViewById(container, R.id.tv_title)).

                setText(item.getBookName());
        final TextView votesView = (TextView) ViewUtils.findView(container,
                R.id.tv_votes);

        // The count line shows only for one or more weekly tickets. For example, weekTickets 5 is
        // formatted into vote_tv_votes_count, while 0 sets GONE so the line takes no space.
        if (item.weekTickets >= 1) {
            votesView.setVisibility(View.VISIBLE);
            String text = String.format(
                    ReaderApplication.getApplicationImp().getResources()
                            .getString(R.string.vote_tv_votes_count),
                    item.weekTickets);
            votesView.setText(text);
        } else {
            votesView.setVisibility(View.GONE);
        }
        final TextView button = (TextView) ViewUtils.findView(
                container, R.id.tv_get_book);
        button.setText(ReaderApplication.getApplicationImp().getResources().getString(R.string.vote_ticket));
        button.

                setEnabled(true);

        button.

                setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The stat call and the request run inside try, so an exception is logged
                        // instead of leaving the click handler.
                        try {
                            StatVoteClick(item, CLICK_TYPE_BUTTON, position);
                            if (item != null) {
                                requestRecommentVotes(item, container);
                            }
                        }catch (Exception e){
                            Logger.e("Error", e.getMessage());
                        }

                    }
                });

    }

    /**
     * Posts to the UI thread of the listener's activity; if the listener or its activity is null,
     * the runnable is dropped and the view change never happens.
     */
    private void runOnMainThread(Runnable runnable) {
        if (getEvnetListener() != null && getEvnetListener().getFromActivity() != null) {
            getEvnetListener().getFromActivity().runOnUiThread(runnable);
        }
    }

    /**
     * Votes at once when logged in. Otherwise it registers a callback as the activity's next login
     * task and starts login, and only result code 1 continues to the vote. If the activity is not
     * a ReaderBaseActivity, the tap does nothing.
     */
    private void requestRecommentVotes(final VoteBookItem item, final View view) {
        if (LoginManager.isLoggedIn()) {
            doGetDiscountBook(item, view);
        } else {
            LoginCallback onLoginRunnable = new LoginCallback() {

                @Override
                public void onLoginResult(int resutlCode) {
                    switch (resutlCode) {
                        case 1:
                            doGetDiscountBook(item, view);
                            break;
                        default:
                            break;
                    }
                }
            };
            Activity activity = getEvnetListener().getFromActivity();
            if (activity instanceof ReaderBaseActivity) {
                ReaderBaseActivity baseActivity = (ReaderBaseActivity) activity;
                baseActivity.setLoginNextTask(onLoginRunnable);
                baseActivity.startLogin();
            }
        }
    }

    /**
     * Looks up the button and count views inside the tapped slot so the callbacks change only that
     * slot. With no network it shows a toast and sends nothing. Otherwise it queues a VoteTask for
     * the book and branches on the reply's "code": 0 counts the vote; 101, 102 and 104 each show
     * their own message; any other code, or a body that is not valid JSON, shows not_available.
     */
    private void doGetDiscountBook(final VoteBookItem item, final View view) {
        final TextView button = (TextView) ViewUtils.findView(
                view, R.id.tv_get_book);
        final TextView votesView = (TextView) ViewUtils.findView(view,
                R.id.tv_votes);

        if (!NetworkChecker.isNetworkAvailable(ReaderApplication.getApplicationImp())) {
            ReaderToast.makeText(ReaderApplication.getApplicationImp(),
                    "网络异常，请稍后重试", 1).show();
        } else {
            VoteTask task = new VoteTask((byte) 1, item.getBookId(),
                    -1, 1, new ProtocolTaskListener() {
                @Override
                public void onConnectionRecieveData(ReaderProtocolTask readerTask, String data, long l) {
                    try {
                        // Each branch posts its view changes through runOnMainThread rather than
                        // touching views directly inside this callback.
                        JSONObject jsonObject = new JSONObject(data);
                        int code = jsonObject.optInt("code");
                        if (code == 0) {
                            runOnMainThread(
                                    new Runnable() {
                                        public void run() {
                                            // The increment runs inside the posted runnable, so it
                                            // is lost if the activity is gone. For example, a
                                            // count of 0 becomes 1 and the hidden count line turns
                                            // visible showing 1.
                                            item.weekTickets += 1;
                                            ReaderToast.makeText(ReaderApplication.getApplicationImp(),
                                                    ReaderApplication.getApplicationImp()
                                                            .getResources().getString(R.string.vote_toast_success),
                                                    0)
                                                    .show();
                                            if (item.weekTickets >= 1) {
                                                votesView.setVisibility(View.VISIBLE);
                                                String text = String
                                                        .format(ReaderApplication.getApplicationImp()
                                                                        .getResources().getString(R.string.vote_tv_votes_count),
                                                                item.weekTickets);
                                                votesView.setText(text);
                                            } else {
                                                votesView.setVisibility(View.GONE);
                                            }
                                            // The cached balance drops by one to match the spent
                                            // vote (3 is stored as 2), and attachView reads that
                                            // stored value the next time it sets the buttons.
                                            if (mUserInfo == null) {
                                                mUserInfo = LoginManager.getLoginUser();
                                            }
                                            if (mUserInfo != null) {
                                                mUserInfo.setRecommendTicket(ReaderApplication.getApplicationImp(), (mUserInfo.getRecommendTicket(ReaderApplication.getApplicationImp()) - 1));
                                            }
                                        }
                                    });

                        } else if (code == 101) {
                            runOnMainThread(
                                    new Runnable() {
                                        public void run() {
                                            ReaderToast.makeText(ReaderApplication.getApplicationImp(),
                                                    ReaderApplication.getApplicationImp()
                                                            .getResources().getString(R.string.vote_toast_no_ticket),
                                                    0)
                                                    .show();

                                            // Switches every slot's button, not only the tapped
                                            // one, to the disabled no-ticket state.
                                            updateVoteButton(false);
                                        }
                                    });

                        } else if (code == 102) {
                            runOnMainThread(
                                    new Runnable() {
                                        public void run() {
                                            // The button is enabled again so the user can retry
                                            // after this refusal.
                                            button.setEnabled(true);
                                            ReaderToast.makeText(ReaderApplication.getApplicationImp(),
                                                    ReaderApplication.getApplicationImp()
                                                            .getResources().getString(R.string.vote_toast_username_error),
                                                    0)
                                                    .show();
                                        }
                                    });

                        } else if (code == 104) {
                            runOnMainThread(
                                    new Runnable() {
                                        public void run() {
                                            button.setEnabled(true);
                                            ReaderToast.makeText(ReaderApplication.getApplicationImp(),
                                                    ReaderApplication.getApplicationImp()
                                                            .getResources().getString(R.string.vote_toast_forbidden),
                                                    0)
                                                    .show();
                                        }
                                    });

                        } else {
                            runOnMainThread(
                                    new Runnable() {
                                        public void run() {
                                            button.setEnabled(true);
                                            ReaderToast.makeText(ReaderApplication.getApplicationImp(),
                                                    ReaderApplication.getApplicationImp()
                                                            .getResources().getString(R.string.not_available),
                                                    0)
                                                    .show();
                                        }
                                    });

                        }
                    } catch (JSONException e) {
                        runOnMainThread(new Runnable() {
                            public void run() {
                                button.setEnabled(true);
                                ReaderToast.makeText(ReaderApplication.getApplicationImp(),
                                        ReaderApplication.getApplicationImp()
                                                .getResources().getString(R.string.not_available),
                                        0)
                                        .show();
                            }
                        });
                    }
                }

                // A failed request restores the vote text, enables the button and shows
                // not_available; the vote count and ticket balance stay unchanged.
                @Override
                public void onConnectionError(ReaderProtocolTask task2, Exception e) {

                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            button.setText(ReaderApplication.getApplicationImp()
                                    .getResources().getString(R.string.vote_ticket));
                            button.setEnabled(true);
                            ReaderToast.makeText(ReaderApplication.getApplicationImp(),
                                    ReaderApplication.getApplicationImp()
                                            .getResources().getString(R.string.not_available),
                                    0)
                                    .show();
                        }
                    });

                }
            });
            // The task goes to the shared TaskScheduler, so this method returns before any reply
            // arrives.
            TaskScheduler.getInstance().addTask(task);
        }
    }

    /**
     * Applies one state to the buttons of every filled slot: true shows the vote text and enables
     * them, false shows the no-ticket text and disables them. An exception while finding or
     * casting a view is caught and printed, and it ends the loop, so later slots keep their old
     * state.
     */
    private void updateVoteButton(boolean canVote) {
        try {
            if (canVote) {
                for (int i = 0; getItemList() != null
                        && i < getItemList().size()
                        && i < itemLayoutIds.length; i++) {
                    View view = ViewUtils.findView(getRootView(),
                            itemLayoutIds[i]);
                    View button = ViewUtils.findView(view,
                            R.id.tv_get_book);
                    ((TextView) button)
                            .setText(ReaderApplication.getApplicationImp().getResources().getString(R.string.vote_ticket));
                    button.setEnabled(true);
                }
            } else {
                for (int i = 0; getItemList() != null
                        && i < getItemList().size()
                        && i < itemLayoutIds.length; i++) {
                    View view = ViewUtils.findView(getRootView(),
                            itemLayoutIds[i]);

                    TextView button = (TextView) ViewUtils.findView(view,
                            R.id.tv_get_book);
                    button.setText(ReaderApplication.getApplicationImp().getResources()
                            .getString(R.string.vote_tv_no_ticket));
                    button.setEnabled(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the user's ticket data, merges the JSON into the current login user through
     * LoginUser.updateFromJson, and sets every button from the result: a balance above zero
     * enables voting, while zero or no user disables it. A parse error is only printed and leaves
     * the buttons as they are.
     */
    private void getQuaryUserInfo() {
        VoteTicketQueryTask task = new VoteTicketQueryTask(
                new ProtocolTaskListener() {
                    @Override
                    public void onConnectionRecieveData(ReaderProtocolTask readerTask, String data, long l) {
                        isLoadDataFirst = false;
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            if (jsonObject != null) {
                                mUserInfo = LoginManager.getLoginUser();
                                LoginUser.updateFromJson(mUserInfo, jsonObject);
                                if (mUserInfo != null) {
                                    if (mUserInfo.getRecommendTicket(ReaderApplication.getApplicationImp()) > 0) {
                                        runOnMainThread(new Runnable() {
                                            public void run() {
                                                updateVoteButton(true);
                                            }
                                        });
                                    } else {

                                        runOnMainThread(new Runnable() {
                                            public void run() {
                                                updateVoteButton(false);
                                            }
                                        });
                                    }
                                } else {
                                    runOnMainThread(
                                            new Runnable() {
                                                public void run() {
                                                    updateVoteButton(false);
                                                }
                                            });

                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onConnectionError(ReaderProtocolTask readerTask, Exception e) {
                        isLoadDataFirst = true;
                    }
                });
        TaskScheduler.getInstance().addTask(task);
    }

    /**
     * Reports two exposures for each shown slot, one under "jump" for the button and one under
     * "bid" for the book, with the slot index as position.
     */
    private void setExposure(List<BaseItem> items) {
        for (int i = 0; items != null && i < items.size()
                && i < itemLayoutIds.length; i++) {

            VoteBookItem item = (VoteBookItem) items
                    .get(i);

            StatVoteExposure(item, EXPOSURE_TYPE_BUTTON, i);
            StatVoteExposure(item, EXPOSURE_TYPE_BOOK, i);
        }
    }

    /**
     * Any type other than the two exposure constants reports nothing.
     */
    private void StatVoteExposure(VoteBookItem item, int clickType, int position) {

        if (clickType == EXPOSURE_TYPE_BUTTON) {
            statItemExposure("jump", null, position);

        } else if (clickType == EXPOSURE_TYPE_BOOK) {
            statItemExposure("bid", String.valueOf(item.getBookId()), position);
        }
    }

    /**
     * Vote-button clicks are reported with the "jump" key, book clicks with "bid".
     */
    private void StatVoteClick(VoteBookItem item, int clickType, int position) {

        // Any other click type reports nothing.
        if (clickType == CLICK_TYPE_BUTTON) {
            statItemClick("jump", null, position);

        } else if (clickType == CLICK_TYPE_BOOK) {
            statItemClick("bid", String.valueOf(item.getBookId()), position);
        }
    }

    /**
     * Adds the weekly ticket count from "rTicketWeek" to the usual book fields. optInt yields 0
     * when the key is missing or not numeric, which hides the count line. The vote callback
     * increments this field in place, so a later rebind shows the new count.
     */
    private class VoteBookItem extends BookItem {

        public int weekTickets;

        @Override
        public void parseData(JSONObject itemJson) {
            super.parseData(itemJson);
            weekTickets = itemJson.optInt("rTicketWeek");
        }


    }

}
