/*
 * Builds the end-of-book header of the reading page as a custom RelativeLayout that inflates its
 * child views once, parses the end-page JSON in bindData and shows a "finished" or "still being
 * written" caption in refreshView. Taps on the share, fan-circle, comment and avatar views go from
 * onClick into handleActionWithLogin, which waits for login if needed and then posts the work to
 * the main-thread handler. Sharing renders an off-screen card to a bitmap on a background task;
 * the other actions go through performAction's TTS check. The state parsed by bindData is read by
 * every later method, so bindData must run before refreshView and before any click. setTextColor
 * re-themes text, icons and the rating bar from one base color.
 */
package com.qq.reader.module.readpage.business.endpage.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderPageActivity;
import com.qq.reader.appconfig.AppConfig2;
import com.qq.reader.common.config.ReaderCallbacks;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptions;
import com.qq.reader.common.login.LoginCallback;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ProtocolTaskListener;
import com.qq.reader.common.readertask.ordinal.ReaderIOTask;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.utils.ColorUtil;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.widget.RatingBarView;
import com.qq.reader.common.widget.ShareImageUtils;
import com.qq.reader.module.medal.SaveImageCallBack;
import com.qq.reader.module.readpage.ReadPageLifecycle;
import com.qq.reader.module.readpage.business.endpage.data.EndPageDataManager;
import com.qq.reader.module.readpage.business.endpage.model.EndPageNetTask;
import com.qq.reader.readengine.model.IBook;
import com.qq.reader.share.platform.TextShare;
import com.qq.reader.view.share.ShareDialog;
import com.qq.reader.widget.UserCircleImageView;
import com.ixlefen.fangtang.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, as a read-page lifecycle participant and as an end-page data
 * listener; the interface methods it leaves empty (auth, network, share state, title and header
 * colors) do nothing here.
 */
public class ReadTopLayout extends RelativeLayout implements View.OnClickListener, ReadPageLifecycle, EndPageDataManager.EndPageListener {

    /**
     * Bound to the activity's main looper, so every Runnable posted from login callbacks or
     * network callbacks touches views on the UI thread.
     */
    private Handler handler;
    /**
     * Texts filled by bindData for a finished book; commentContent stays null until a "comment"
     * object has been seen, which is what fillShareView's fallback text depends on.
     */
    String userNick, userIconUrl, userUin, commentContent, readTimeText, bubbleText;
    /**
     * hasReadTime and hasComment are derived from whether readTimeText and commentContent are
     * non-empty after parsing.
     */
    boolean isScored, hasReadTime, hasComment;
    long bookNetId, fansCount;
    /**
     * Boxed so that optLong's result can be compared and printed; it is null until bindData has
     * parsed a finished book.
     */
    Long readTime;
    float rating;
    /**
     * Read only by openAuthorOrUserPage: 1 selects the author page, any other value (including the
     * default 0) the user-center page.
     */
    int userType;

    IBook book;

    LinearLayout titleLayout;
    private TextView completeText;
    private TextView readTimeView;

    LinearLayout achievementLayout;
    UserCircleImageView iconView;
    TextView commentView;
    RelativeLayout shareLayout;
    TextView praiseView;
    ImageView shareIcon, goCircleIcon;

    RelativeLayout oneRowLayout;
    UserCircleImageView oneRowIconView;
    TextView oneRowPraiseView;
    ImageView oneRowShareIcon, oneRowGoCircleIcon;
    TextView oneRowCommentView;


    RelativeLayout ratingLayout;
    RatingBarView ratingBar;
    TextView goCommentView;

    private Context context;
    private ReaderPageActivity activity;

    TextView endPageCommentView;

    LinearLayout goCircleLayout;
    TextView goCircleView;
    TextView goCircleCountView;

    TextView clockView;
    LinearLayout clockDoneLayout;
    TextView sequenceView, daysView;

    /**
     * Filled only by the not-finished branch of bindData; refreshView forces isSigned to false
     * when no one is logged in, and requestEndPageData uses it to decide whether to open the
     * comment page.
     */
    boolean isSigned;
    int clockRank;
    int clockDuration;

    /**
     * Requires a ReaderPageActivity as context: the handler is built from that activity's looper,
     * and the login, TTS and navigation calls all go through it.
     */
    public ReadTopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        if (context instanceof ReaderPageActivity) {
            activity = (ReaderPageActivity) context;
        }
        // Created before initViews so it exists by the time any click listener can fire.
        handler = new Handler(activity.getMainLooper());
        initViews();
    }

    private void initViews() {
        // Inflates into this layout itself, so every findViewById below searches the children just
        // added.
        LayoutInflater.from(context).inflate(R.layout.reader_endpage_achievement, this);
        titleLayout = findViewById(R.id.ll_title_endpage);
        completeText = findViewById(R.id.tv_complete_achievement);
        readTimeView = findViewById(R.id.tv_readtime_achievement);


        achievementLayout = (LinearLayout) findViewById(R.id.ll_achievement_endpage);
        iconView = findViewById(R.id.iv_icon_achievement);
        commentView = findViewById(R.id.tv_comment_achievement);
        shareLayout = findViewById(R.id.ll_share_achievement);
        praiseView = findViewById(R.id.tv_phraise_achievement);
        shareIcon = findViewById(R.id.iv_share_achievement);
        goCircleIcon = findViewById(R.id.iv_gocircle_achievement);


        oneRowLayout = (RelativeLayout) findViewById(R.id.rl_achievement_onerow_endpage);
        oneRowIconView = findViewById(R.id.iv_icon_onerow_achievement);
        oneRowPraiseView = findViewById(R.id.tv_phraise_onerow_achievement);
        oneRowShareIcon = findViewById(R.id.iv_share_onerow_achievement);
        oneRowGoCircleIcon = findViewById(R.id.iv_gocircle_onerow_achievement);
        oneRowCommentView = findViewById(R.id.tv_comment_onerow_achievement);

        ratingLayout = (RelativeLayout) findViewById(R.id.rl_rating_endpage);
        ratingBar = findViewById(R.id.ratingbar_rating);
        goCommentView = findViewById(R.id.tv_gocomment_rating);
        endPageCommentView = findViewById(R.id.tv_comment_endpage);
        goCircleLayout = (LinearLayout) findViewById(R.id.ll_gocircle_endpage);
        goCircleView = findViewById(R.id.tv_gocircle_circle);
        goCircleCountView = findViewById(R.id.tv_count_gocircle);

        clockView = findViewById(R.id.tv_colck_endpage);
        clockDoneLayout = (LinearLayout) findViewById(R.id.ll_clock_done_endpage);
        sequenceView = findViewById(R.id.tv_sequence_clock);
        daysView = findViewById(R.id.tv_days_clock);
        // the views that onClick answers
        for (View v : new View[]{shareIcon, oneRowShareIcon, goCircleIcon, oneRowGoCircleIcon, goCircleLayout,
                oneRowCommentView, endPageCommentView, iconView, oneRowIconView}) {
            // Every view in this array must exist in the inflated layout; a missing id would leave
            // a null here and fail at setOnClickListener.
            v.setOnClickListener(this);
        }
    }


    @Override
    public void bindData(String result, IBook book) {
        // Stored before parsing because refreshView, fillShareView and the navigation helpers read
        // the book's name, author and finish state from this field.
        this.book = book;
        bookNetId = book.getBookNetId();
        if (book.isFinish()) {
            try {
                JSONObject outerJsonObject = new JSONObject(result);
                JSONObject commentObject = outerJsonObject.optJSONObject("comment");
                JSONObject userInfoObject = outerJsonObject.optJSONObject("userinfo");
                // optLong yields 0 when "readtime" is missing, which keeps the read-time caption
                // unset.
                readTime = outerJsonObject.optLong("readtime");
                // Only a read time above five minutes builds a caption; for example, readtime 12
                // gives the caption built around 12, while readtime 5 leaves readTimeText as it
                // was.
                if (readTime > 5) {
                    readTimeText = "累计阅读" + readTime + "分钟";
                }
                bubbleText = outerJsonObject.optString("bubble");
                if (commentObject != null) {
                    // optString returns an empty string for a missing "content", so a comment
                    // object without content makes commentContent "" rather than null.
                    commentContent = commentObject.optString("content");
                }
                if (userInfoObject != null) {
                    userNick = userInfoObject.optString("nick");
                    userIconUrl = userInfoObject.optString("icon");
                    userUin = userInfoObject.optString("uin");
                } else {
                    userNick = "";
                    userIconUrl = "";
                    userUin = "";
                }
                fansCount = outerJsonObject.optLong("fansCnt");
                if (!TextUtils.isEmpty(readTimeText)) {
                    hasReadTime = true;
                } else {
                    hasReadTime = false;
                }
                isScored = outerJsonObject.optBoolean("isScore");
                if (!TextUtils.isEmpty(commentContent)) {
                    hasComment = true;
                } else {
                    hasComment = false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                JSONObject jsonObject = new JSONObject(result);
                isSigned = jsonObject.optBoolean("isSign");
                // Rank and duration are read only when both "dailyclock" and its nested "extInfo"
                // exist; otherwise they keep their earlier values.
                JSONObject clockObject = jsonObject.optJSONObject("dailyclock");
                if (clockObject != null) {
                    JSONObject extInfo = clockObject.optJSONObject("extInfo");
                    if (extInfo != null) {
                        clockDuration = extInfo.optInt("duration");
                        clockRank = extInfo.optInt("rank");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    }

    @Override
    public void refreshView() {
        // On screens shorter than 1000 pixels, the caption's top margin becomes 55dp; taller
        // screens keep the margin set in the layout file.
        if (getResources().getDisplayMetrics().heightPixels < 1000) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) completeText.getLayoutParams();
            params.topMargin = DensityUtil.dp2px(55.0F);
            completeText.setLayoutParams(params);
        }
        // Both avatar views drop their ring border regardless of book state.
        iconView.setBorderWidth(0);
        oneRowIconView.setBorderWidth(0);
        if (book.isFinish()) {
            completeText.setText("全书完");
        } else {
            // A logged-out user is always treated as not signed, whatever the last response said,
            // so requestEndPageData's follow-up will open the comment page.
            if (!LoginManager.isLoggedIn()) {
                isSigned = false;
            }
            showWritingStatus();
        }
    }

    private void showWritingStatus() {
        completeText.setText("作者努力码字中");
    }

    @Override
    public void onAuthStateChanged(boolean b) {

    }

    @Override
    public void onNetStateChanged(boolean b) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_share_achievement:
            case R.id.iv_share_onerow_achievement:
                handleActionWithLogin(1);
                RDM.stat("event_Z602", new HashMap<String, String>(), ReaderApplication.getApplicationImp());
                break;
            case R.id.iv_gocircle_achievement:
            case R.id.iv_gocircle_onerow_achievement:
            case R.id.ll_gocircle_endpage:
                handleActionWithLogin(2);
                RDM.stat("event_Z600", new HashMap<String, String>(), ReaderApplication.getApplicationImp());
                break;
            case R.id.tv_comment_onerow_achievement:
            case R.id.tv_comment_endpage:
                handleActionWithLogin(3);
                RDM.stat("event_Z598", new HashMap<String, String>(), ReaderApplication.getApplicationImp());
                break;
            case R.id.iv_icon_achievement:
            case R.id.iv_icon_onerow_achievement:
                // The avatar tap reports no event, unlike the other three actions.
                handleActionWithLogin(5);
                break;
            default:
                break;
        }
    }

    /**
     * Runs an action code only when a user is logged in. Otherwise it registers a login callback
     * on the activity and starts login: result 1 runs the action as if already logged in, while
     * results 2 and 3 only reset the rating bar to zero stars when the pending action was the
     * rating (3). Action 1 goes straight to shareAsImage; every other code goes through
     * performAction.
     */
    private void handleActionWithLogin(final int action) {
        if (!LoginManager.isLoggedIn()) {
            activity.setLoginNextTask(new LoginCallback() {
                @Override
                public void onLoginResult(int result) {
                    switch (result) {
                        case 1: {
                            // Posted to the handler because the login callback may arrive off the
                            // UI thread, and both branches change views or open screens.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (action == 1){
                                       shareAsImage();
                                    }else{
                                        performAction(action);
                                    }
                                }
                            });

                            break;
                        }
                        case 2:
                        case 3: {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    switch (action) {
                                        case 3: {
                                            // Falls through into the empty default, which has no
                                            // effect.
                                            ratingBar.setStar(0, false);
                                        }
                                        default: {
                                        }
                                    }
                                }
                            });

                            break;
                        }
                        default: {
                        }
                    }
                }
            });
            activity.startLogin();
        } else {
            // Even when already logged in, the action is posted rather than run inline, so it runs
            // after the current click dispatch returns.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (action == 1){
                        shareAsImage();
                    }else{
                        performAction(action);
                    }
                }
            });
        }
    }

    private void shareAsImage() {
        // Passes false so that renderShareImage does not ask for a copy in the user's album; the
        // saved path is then wrapped as share content and shown in a ShareDialog, and a failure
        // shows a short toast instead.
        renderShareImage(false, new SaveImageCallBack() {
            @Override
            public void saveImageSuccess(String path) {
                ShareDialog shareDialog = new ShareDialog(activity, new TextShare().buildShareContent(path));
                shareDialog.show();
            }

            @Override
            public void saveImageFail() {
                Toast.makeText(context, "保存图片失败", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Inflates and fills the share card on the calling thread, then hands bitmap creation and
     * saving to TaskScheduler, so the callback is reached only after that task has run.
     */
    private void renderShareImage(final boolean isSaveMyAlbum, final SaveImageCallBack saveImageCallBack) {
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        // Inflated without a parent, so the card is never attached to the window and exists only
        // to be drawn into a bitmap.
        final View saveView = layoutInflater.inflate(R.layout.share_endpage, null);
        fillShareView(saveView);

        ReaderIOTask readerIOTask = new ReaderIOTask() {
            @Override
            public void run() {
                super.run();
                Bitmap saveBitmap;
                // The card is drawn at a fixed 393 by 560 dp, independent of the screen it is
                // shown on.
                saveBitmap = ShareImageUtils.createBitmap(activity, saveView, DensityUtil.dp2px(393.0F), DensityUtil.dp2px(560.0F));
                try {
                    // Any exception from saving is printed and swallowed, so the callback may then
                    // never be reached.
                    ShareImageUtils.saveImage(activity, saveBitmap, isSaveMyAlbum, saveImageCallBack);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        TaskScheduler.getInstance().addTask(readerIOTask);
    }

    /**
     * Copies the current user, comment and book into the share card and adds a QR code pointing at
     * the book's share page built from bookNetId.
     */
    private void fillShareView(View saveView) {
        // 初始化控件
        final UserCircleImageView userIcon = (UserCircleImageView) saveView.findViewById(R.id.icon_iv);
        final TextView userState = (TextView) saveView.findViewById(R.id.desc_tv);
        final ImageView QRCodeImageView = (ImageView) saveView.findViewById(R.id.QRCode_iv);
        final TextView bookIntroTextView = (TextView) saveView.findViewById(R.id.recommend_tv);
        final ImageView bookCoverImageView = (ImageView) saveView.findViewById(R.id.cover_iv);
        final TextView bookNameTextView = (TextView) saveView.findViewById(R.id.title_tv);
        final TextView bookAuthorTextView = (TextView) saveView.findViewById(R.id.author_tv);


        String qrcodeUrl = AppConfig2.BASE_URL + "bookDetailShare.html?tf=1&bid=" + bookNetId;

        ImageLoader.getInstance(activity).displayImage(userIconUrl,userIcon, ImageOptions.getInstance().getDefaultOptions());
        // Builds the user-state line from the nick and readTime, so this needs a finished-book
        // bindData to have set readTime first.
        userState.setText(userNick+",用时"+Long.toString(readTime)+"分钟读完这本书");
        // A null commentContent (no comment object ever parsed) shows the fixed fallback line,
        // while an empty string from a comment without content is shown as-is, which leaves the
        // line blank.
        if (commentContent != null) {
            bookIntroTextView.setText(commentContent);
        }else {
            bookIntroTextView.setText("好书与你一起读!");
        }
        Typeface cutsom = DensityUtil.getTypeface("33");
        // The custom typeface is applied only when DensityUtil returns one; otherwise the layout's
        // font stays.
        if (cutsom!=null){
            bookIntroTextView.setTypeface(cutsom);
        }
        String bookName = book.getBookName();
        // Strips the five-character ".qteb" suffix: a name "Foo.qteb" has length 8, substring(0,
        // 3) gives "Foo".
        if (bookName.endsWith(".qteb")) {
            bookName = bookName.substring(0, bookName.length() - 5);
            bookNameTextView.setText(bookName);
        }else {
            bookNameTextView.setText(bookName);
        }

        bookAuthorTextView.setText(book.getAuthor());

        String coverUrl = DensityUtil.getBookCoverUrl(bookNetId);
        ImageLoader.getInstance(activity).displayImage(coverUrl,bookCoverImageView,ImageOptions.getInstance().getDefaultOptions());

        try {
            // Draws the QR code in white at 60dp into QRCodeImageView; a failure is printed and
            // the card is saved without it.
            ShareImageUtils.createQrCode(activity,activity.getResources().getColor(R.color.white),DensityUtil.dp2px(60.0F),QRCodeImageView,qrcodeUrl);
        } catch (Exception e) {
          e.printStackTrace();
        }

    }


    private void openFansClub() {
        // Book name and author are concatenated into the query as they are, so characters such as
        // "&" in them become part of the URL structure.
        String fansClubUrl = "uniteqqreader://nativepage/fansclub/main?bid=" + bookNetId + "&tab=0&title=" + book.getBookName() + "&author=" + book.getAuthor() + "&ctype=0&isFrom=5";
        try {
            URLCenter.excuteURL(activity, fansClubUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openRatingDialog() {
        // The star count currently shown on the rating bar is copied into rating and passed on as
        // the preset score of the rating page.
        rating = ratingBar.getStar();
        JumpUtil.openRatingPage(activity, bookNetId, null, null, 0, rating, null, null, null, 8, book.getBookName(), book.getAuthor(), null);
    }

    /**
     * Fetches fresh end-page data for this book, parses it with bindData on the callback thread,
     * then posts refreshView to the UI thread; if the parsed or reset sign flag is false it opens
     * the comment page and reports event_Z592. Connection errors are ignored, so nothing changes
     * on failure.
     */
    private void requestEndPageData() {
        EndPageNetTask endPageNetTask = new EndPageNetTask(bookNetId, 1, new ProtocolTaskListener() {
            @Override
            public void onConnectionError(final ReaderProtocolTask readerProtocolTask, Exception e) {

            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String s, long l) {
                bindData(s, book);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshView();
                        if (!isSigned) {
                            JumpUtil.openCommentPage(activity, bookNetId, book.getBookName(), 0, true, 5, null);
                            RDM.stat("event_Z592", new HashMap<String, String>(), ReaderApplication.getApplicationImp());
                        }
                    }
                });
            }
        });
        TaskScheduler.getInstance().addTask(endPageNetTask);
    }

    /**
     * 打开作者或用户主页
     */
    private void openAuthorOrUserPage() {
        String url;
        // Only the uin is filled in; the name and icon placeholders receive null, which
        // String.format writes as the text "null".
        if (userType == 1) {
            url = String.format("uniteqqreader://nativepage/authors/mainpage?authorId=%s&realname=%s&iconUrl=%s", userUin, null, null);
        } else {
            url = String.format("uniteqqreader://nativepage/client/usercenterpage?userId=%s&userNickName=%s&userIconUrl=%s", userUin, null, null);
        }
        try {
            URLCenter.excuteURL(activity, url, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives a text button a rounded background tinted from its text color: the background is the
     * text color at 8% alpha, lightening to 4% while pressed, and the text drops to 50% alpha
     * while pressed.
     */
    private void applyTextTheme(final TextView textView, final int textColor) {
        int bgSolidColor = ColorUtil.withAlpha(textColor, 0.08f);
        int bgPressedSolidColor = ColorUtil.withAlpha(textColor, 0.04f);
        final int textPressedColor = ColorUtil.withAlpha(textColor, 0.5f);
        final Drawable dn = new ColorUtil.DrawableBuilder().setCornerRadius(80).setFillColor(bgSolidColor).build();
        final Drawable ds = new ColorUtil.DrawableBuilder().setCornerRadius(80).setFillColor(bgPressedSolidColor).build();

        textView.setTextColor(textColor);
        textView.setBackground(dn);

        textView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    textView.setBackground(ds);
                    textView.setTextColor(textPressedColor);

                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    textView.setTextColor(textColor);
                    textView.setBackground(dn);
                }
                // Returning false leaves the event unconsumed, so the view's click listener still
                // fires after this visual feedback.
                return false;
            }
        });

    }

    /**
     * Like applyTextTheme but for icons: the same drawable is tinted twice, at full color for
     * normal and 50% alpha for pressed, and the two are swapped on touch down and up or cancel.
     */
    private void applyImageTheme(final ImageView imageView, int drawableId, int color) {
        int ps = ColorUtil.withAlpha(color, 0.5f);

        final Drawable dn = tintDrawable(context.getResources().getDrawable(drawableId), ColorStateList.valueOf(color));
        final Drawable ds = tintDrawable(context.getResources().getDrawable(drawableId), ColorStateList.valueOf(ps));

        imageView.setImageDrawable(dn);

        imageView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    imageView.setImageDrawable(ds);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    imageView.setImageDrawable(dn);
                }
                return false;
            }
        });
    }

    /**
     * Mutating the wrapped drawable keeps the tint local to this copy; without mutate, drawables
     * loaded from the same resource could share the tint, so the normal and pressed copies would
     * end up with the same color.
     */
    private Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        final Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        final Drawable mutableDrawable = wrappedDrawable.mutate();
        DrawableCompat.setTintList(mutableDrawable, colors);
        return mutableDrawable;
    }


    /**
     * Runs action codes 2 to 5 through an ActionCallback. If the activity shows a TTS dialog for
     * this book, the callback is handed to the activity to run later; otherwise it runs at once.
     * Codes outside 2 to 5 (including 1) do nothing here.
     */
    private void performAction(final int action) {
        ReaderCallbacks.ActionCallback actionCallback = new ReaderCallbacks.ActionCallback() {
            @Override
            public void onAction() {
                switch (action) {
                    case 5: {
                        openAuthorOrUserPage();
                        break;
                    }
                    case 4: {
                        requestEndPageData();
                        break;
                    }
                    case 3: {
                        openRatingDialog();
                        break;
                    }
                    case 2: {
                        openFansClub();
                        break;
                    }
                }
            }
        };
        Bundle checkTtsBundle = new Bundle();
        checkTtsBundle.putString("name", book.getBookName());
        if (activity.showTtsDialogWithArgs(checkTtsBundle)) {
            activity.setResultCallback(actionCallback);
        } else {
            actionCallback.onAction();
        }
    }

    @Override
    public void onShareStateChanged(boolean b) {

    }

    /**
     * Applies one base color across the header: titles and buttons get the full color, while
     * secondary texts use 50% alpha.
     */
    @Override
    public void setTextColor(int textColor) {
        int subordinateColor = ColorUtil.withAlpha(textColor, 0.5f);

        completeText.setTextColor(textColor);
        readTimeView.setTextColor(subordinateColor);
        commentView.setTextColor(subordinateColor);
        oneRowCommentView.setTextColor(subordinateColor);
        goCommentView.setTextColor(textColor);
        applyTextTheme(endPageCommentView, textColor);
        applyTextTheme(goCircleView, textColor);
        applyTextTheme(clockView, textColor);
        applyImageTheme(shareIcon,
                R.drawable.btn_share, textColor);
        applyImageTheme(oneRowShareIcon,
                R.drawable.btn_share, textColor);
        applyImageTheme(goCircleIcon,
                R.drawable.btn_gocircle, textColor);
        applyImageTheme(oneRowGoCircleIcon,
                R.drawable.btn_gocircle, textColor);


        goCircleCountView.setTextColor(subordinateColor);
        sequenceView.setTextColor(textColor);
        daysView.setTextColor(subordinateColor);

        // The rating bar uses the same unselected star drawable for both states, tinted at 20%
        // alpha for empty stars and full color for filled ones.
        int ratingEmpty = ColorUtil.withAlpha(textColor, 0.2f);
        Drawable dn = tintDrawable(context.getResources().getDrawable(
                R.drawable.ratingbar_big_unselect), ColorStateList.valueOf(ratingEmpty));
        Drawable ds = tintDrawable(context.getResources().getDrawable(
                R.drawable.ratingbar_big_unselect), ColorStateList.valueOf(textColor));

        ratingBar.setStarEmptyDrawable(dn);
        ratingBar.setStarFillDrawable(ds);
        // Re-theming also clears any stars the user had set.
        ratingBar.setStar(0, true);
    }

    @Override
    public void setTitleColor(int titleColor) {

    }

    @Override
    public void setPageHeaderColor(int titleColor) {

    }
}
