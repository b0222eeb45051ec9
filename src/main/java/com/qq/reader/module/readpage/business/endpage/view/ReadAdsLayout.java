/*
 * Shows a rank card at the end of a book with a user's avatar, nickname, weekly activity rank,
 * level badge and point count. loadData only copies fields from the "rank" object; refreshView
 * must run afterwards to put them into the views, and it shows the card only when the count is
 * positive. Tapping the card opens the book's fans rank list at once and records a stat event.
 * Tapping the avatar or name first requires login, then posts the user-page action to the main
 * thread. Every action goes through executeAction, which may hold it until the activity's dialog
 * reports back.
 */
package com.qq.reader.module.readpage.business.endpage.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderPageActivity;
import com.qq.reader.common.config.ReaderCallbacks;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptions;
import com.qq.reader.common.login.LoginCallback;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.Logger2;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ColorUtil;
import com.qq.reader.module.readpage.ReadPageLifecycle;
import com.qq.reader.module.readpage.business.endpage.data.EndPageDataManager;
import com.qq.reader.readengine.model.IBook;
import com.qq.reader.widget.UserCircleImageView;
import com.ixlefen.fangtang.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadAdsLayout extends RelativeLayout implements View.OnClickListener, ReadPageLifecycle, EndPageDataManager.EndPageListener {
    private Context context;
    private ReaderPageActivity activity;
    UserCircleImageView iconView;
    TextView nameView;
    TextView rankView;
    TextView pointView;
    TextView activeView;
    ImageView levelView;
    RelativeLayout container;
    String nickName;
    String iconUrl;
    /**
     * userId, rankPos, titlePos and count are copied by loadData and keep their last values
     * whenever a call skips parsing.
     */
    long userId;
    int rankPos;
    int titlePos;
    int count;
    IBook book;
    /**
     * Selects the page opened by openUserCenter: 1 opens the author page, any other value the user
     * center; it defaults to 0.
     */
    int pageType;
    /**
     * Bound to the activity's main looper so actions started from login callbacks run on the UI
     * thread.
     */
    private Handler handler;
    /**
     * Expects a ReaderPageActivity context, since activity is used for the handler's looper, image
     * loading, login and navigation.
     */
    public ReadAdsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        if (context instanceof ReaderPageActivity)
        {
            activity = (ReaderPageActivity) context;
        }
        handler = new Handler(activity.getMainLooper());
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.reader_endpage_ads, this);
        container = (RelativeLayout) findViewById(R.id.rl_container_ads);
        iconView = (UserCircleImageView) findViewById(R.id.iv_icon_ads);
        nameView = (TextView) findViewById(R.id.tv_name_ads);
        rankView = (TextView) findViewById(R.id.tv_rank_ads);
        levelView = (ImageView) findViewById(R.id.iv_level_ads);
        pointView = (TextView) findViewById(R.id.tv_point_ads);
        activeView = (TextView) findViewById(R.id.tv_active_ads);
    }

    /**
     * Parses only when the book is not finished, so a finished book keeps the earlier values, and
     * the card stays hidden if none were ever set. book must not be null, because isFinish is
     * called on it here.
     */
    @Override
    public void loadData(String json, IBook book) {
        this.book = book;
        Logger2.log("ReadAdsStrJson", json);
        if(!book.isFinish()){
            try {
                // A malformed string only prints the stack trace and leaves every field unchanged.
                JSONObject jsonObject = new JSONObject(json);
                JSONObject objectItem = jsonObject.optJSONObject("rank");
                if (objectItem != null) {
                    rankPos = objectItem.optInt("pos");
                    titlePos = objectItem.optInt("titlepos");
                    count = objectItem.optInt("num");
                    iconUrl = objectItem.optString("icon");
                    nickName = objectItem.optString("nick");
                    userId = objectItem.optLong("uid");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Shows the card only for a positive count; zero or a negative count hides it. Avatar and name
     * are set only when non-empty, so an empty value keeps the previous image or text.
     */
    @Override
    public void refreshView() {
        if (count > 0) {
            container.setVisibility(VISIBLE);
        } else {
            container.setVisibility(GONE);
        }
        iconView.setBorderWidth(0);

        if (!TextUtils.isEmpty(iconUrl)) {
            ImageLoader.getInstance(activity).displayImage(iconUrl, iconView, ImageOptions.getInstance().getDefaultOptions());
        }
        if (!TextUtils.isEmpty(nickName)) {
            nameView.setText(nickName);
        }
        // The rank number is appended to a fixed label, so 0 appears when no rank was parsed.
        rankView.setText("活跃度周排名：" + rankPos);
        setLevel(titlePos);
        pointView.setText("" + count);
        iconView.setOnClickListener(this);
        nameView.setOnClickListener(this);
        container.setOnClickListener(this);
    }

    /**
     * Levels 2 to 10 pick the matching badge; every other value, including 0 and 1, falls back to
     * badge 1.
     */
    private void setLevel(int level) {
        int levelRes = R.drawable.bookclub_user_activity_tag_1;
        switch (level) {
            case 2:
                levelRes = R.drawable.bookclub_user_activity_tag_2;
                break;
            case 3:
                levelRes = R.drawable.bookclub_user_activity_tag_3;
                break;
            case 4:
                levelRes = R.drawable.bookclub_user_activity_tag_4;
                break;
            case 5:
                levelRes = R.drawable.bookclub_user_activity_tag_5;
                break;
            case 6:
                levelRes = R.drawable.bookclub_user_activity_tag_6;
                break;
            case 7:
                levelRes = R.drawable.bookclub_user_activity_tag_7;
                break;
            case 8:
                levelRes = R.drawable.bookclub_user_activity_tag_8;
                break;
            case 9:
                levelRes = R.drawable.bookclub_user_activity_tag_9;
                break;
            case 10:
                levelRes = R.drawable.bookclub_user_activity_tag_10;
                break;
        }
        levelView.setImageResource(levelRes);
    }

    @Override
    public void onPageShown(boolean success) {

    }

    @Override
    public void onPageHidden(boolean success) {

    }

    /**
     * The container opens the fans rank directly and records event_Z594; the avatar and name go
     * through handleAction with the user-page action.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_container_ads:
                executeAction(2);
                RDM.stat("event_Z594", new HashMap<>(), ReaderApplication.getApplicationImp());
                break;
            case R.id.iv_icon_ads:
                handleAction(1);
                break;
            case R.id.tv_name_ads:
                handleAction(1);
                break;
        }
    }

    /**
     * When logged out, it registers a login callback and starts login; only a result of 1 runs the
     * action, and any other result drops it. On both paths the action is posted to the handler and
     * is not run inline.
     */
    private void handleAction(final int action) {
        if (!LoginManager.isLoggedIn()) {
            activity.setLoginNextTask(new LoginCallback() {
                @Override
                public void onLoginResult(int result) {
                    switch (result) {
                        case 1:
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    executeAction(action);
                                }
                            });
                            break;
                    }
                }
            });
            activity.startLogin();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    executeAction(action);
                }
            });
        }
    }



    /**
     * Builds a native-page URL from userId, where pageType 1 picks the author page; the two null
     * format arguments are written out as the text null.
     */
    private void openUserCenter() {
        String url = "";
        if (pageType == 1) {
            url = String.format("uniteqqreader://nativepage/authors/mainpage?authorId=%s&realname=%s&iconUrl=%s", userId, null, null);
        } else {
            url = String.format("uniteqqreader://nativepage/client/usercenterpage?userId=%s&userNickName=%s&userIconUrl=%s", userId, null, null);
        }
        try {
            URLCenter.excuteURL(activity, url, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs the book set by loadData: its net id fills bid and ranktype is fixed at 0. Errors from
     * URLCenter are printed and ignored.
     */
    private void openFansRank() {
        String url = "uniteqqreader://nativepage/fansclub/fansRankList?bid=" + book.getBookNetId() + "&ranktype=0";
        try {
            URLCenter.excuteURL(activity, url, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the book name to showTtsDialogWithArgs; when that returns true the action becomes the
     * activity's result callback, otherwise it runs now. Action 1 opens the user page, 2 the fans
     * rank, and other values do nothing.
     */
    private void executeAction(final int action) {
        ReaderCallbacks.ActionCallback callback = new ReaderCallbacks.ActionCallback() {
            @Override
            public void onAction() {
                switch (action) {
                    case 1:
                        openUserCenter();
                        break;
                    case 2:
                        openFansRank();
                        break;
                }
            }
        };
        Bundle bundle = new Bundle();
        bundle.putString("name", book.getBookName());
        if (activity.showTtsDialogWithArgs(bundle)) {
            activity.setResultCallback(callback);
        } else {
            callback.onAction();
        }
    }

    @Override
    public void onNightModeChanged(boolean isNight) {

    }

    /**
     * The name gets the full color, the rank and active labels the same color at half alpha; the
     * point count keeps its own color.
     */
    @Override
    public void setTextColor(int color) {
        int fontColor50 = ColorUtil.withAlpha(color, 0.5f);
        nameView.setTextColor(color);
        rankView.setTextColor(fontColor50);
        activeView.setTextColor(fontColor50);
    }

    @Override
    public void setTitleColor(int color) {

    }

    @Override
    public void setPageHeaderColor(int color) {

    }
}
