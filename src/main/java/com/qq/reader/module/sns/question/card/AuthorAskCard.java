/*
 * Card that shows an author's avatar, name and message and lets the reader open the author page or
 * start an audio question to that author. parseData stores the four fields, and attachView binds
 * them and wires the click handlers. Taps on the ask button or the card body go through
 * checkLoginAndGoAudioQuestion, which opens the question page at once for a logged-in user or
 * registers a login callback and starts login otherwise. doStatExposure and doStatClick are
 * overridable hooks, which AuthorAskBigCard replaces.
 */
package com.qq.reader.module.sns.question.card;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptions;
import com.qq.reader.common.login.LoginCallback;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.bookstore.qnative.page.NativePage;
import com.ixlefen.fangtang.R;

import org.json.JSONObject;

public class AuthorAskCard extends BaseCommentCard {
    private long authorId;
    private String authorName;
    private String icon;
    private String msg;

    public AuthorAskCard(NativePage bindPage, String cardId, int pageType) {
        super(bindPage, cardId, pageType);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.author_ask_card_layout;
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        this.msg = json.optString("msg");
        this.authorName = json.optString("authorName");
        this.icon = json.optString("icon");
        // optLong yields 0 when authorId is missing, and that 0 is then used for both the author
        // page and the question page.
        this.authorId = json.optLong("authorId");
        return true;
    }

    @Override
    public void attachView() {
        View rootView = getRootView();
        ImageView authorAvatar = (ImageView) ViewUtils.findView(rootView, R.id.author_avatar);
        ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(this.icon, authorAvatar, ImageOptions.getInstance().getDefaultOptions());
        // This local TextView shadows the authorName field, which is why the listener below reads
        // AuthorAskCard.this.authorName to get the name string.
        TextView authorName = (TextView) ViewUtils.findView(rootView, R.id.author_name);
        authorName.setText(this.authorName);
        TextView askContent = (TextView) ViewUtils.findView(rootView, R.id.info_text);
        askContent.setText(this.msg);
        // Avatar and name share this listener, and it opens the author page without any login
        // check.
        View.OnClickListener authorClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpUtil.openAuthorPage(AuthorAskCard.this.getEvnetListener().getFromActivity(), String.valueOf(AuthorAskCard.this.authorId), AuthorAskCard.this.authorName, AuthorAskCard.this.icon, null);
            }
        };
        authorAvatar.setOnClickListener(authorClick);
        authorName.setOnClickListener(authorClick);
        // The ask button and the root_content area share this listener, so both record the click
        // statistic before the login check.
        View.OnClickListener askClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AuthorAskCard.this.doStatClick();
                AuthorAskCard.this.checkLoginAndGoAudioQuestion();
            }
        };
        ((TextView) ViewUtils.findView(rootView, R.id.ask_button)).setOnClickListener(askClick);
        ViewUtils.findView(rootView, R.id.root_content).setOnClickListener(askClick);
        // Exposure is recorded on every attachView, so rebinding the same card reports it again.
        doStatExposure();
    }

    /**
     * If the user is not logged in and either the event listener or its activity is null, the tap
     * does nothing. The activity must be a ReaderBaseActivity for the cast to succeed.
     */
    private void checkLoginAndGoAudioQuestion() {
        if (!isLogin()) {
            if (getEvnetListener() != null) {
                ReaderBaseActivity fromActivity = (ReaderBaseActivity) getEvnetListener().getFromActivity();
                if (fromActivity != null) {
                    // Continue to the question page once the login succeeds
                    fromActivity.setLoginNextTask(new LoginCallback() {
                        @Override
                        public void onLoginResult(int type) {
                            // Only result type 1 continues to the question page; every other type
                            // ends the task without navigating.
                            switch (type) {
                                case 1:
                                    JumpUtil.goToAudioQuestion(AuthorAskCard.this.getEvnetListener().getFromActivity(), AuthorAskCard.this.authorId);
                                    return;
                                default:
                                    return;
                            }
                        }
                    });
                    // Started only after the callback is registered, so the login result has a
                    // task to run.
                    fromActivity.startLogin();
                }
            }
        } else {
            JumpUtil.goToAudioQuestion(getEvnetListener().getFromActivity(), this.authorId);
        }
    }

    protected void doStatExposure() {
        RDM.stat("event_Z458", null, ReaderApplication.getApplicationImp());
    }

    protected void doStatClick() {
        RDM.stat("event_Z459", null, ReaderApplication.getApplicationImp());
    }
}
