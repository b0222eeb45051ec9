/*
 * Shows a monthly-VIP promotion block on a book's end page: a headline that depends on login and
 * VIP state, a price, and up to three recommended books with covers and titles. loadData parses a
 * JSON string into fields, and refreshView later copies those fields into the inflated views and
 * attaches the click listeners, so loadData must run first. setTextColor tints the block to match
 * the reading theme. A click on the open-up area may go through login and then opens the VIP
 * purchase page. A click on a book opens the VIP zone, and both paths can be deferred behind the
 * activity's TTS dialog.
 */
package com.qq.reader.module.readpage.business.endpage.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderPageActivity;
import com.qq.reader.common.config.ReaderCallbacks;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptions;
import com.qq.reader.common.login.LoginCallback;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ColorUtil;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.module.readpage.ReadPageLifecycle;
import com.qq.reader.module.readpage.business.endpage.data.EndPageDataManager;
import com.qq.reader.readengine.model.IBook;
import com.ixlefen.fangtang.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener and as an end-page lifecycle and data listener. The page-event
 * and title or header color hooks are left empty.
 */
public class ReadMonthLayout extends RelativeLayout implements View.OnClickListener, ReadPageLifecycle, EndPageDataManager.EndPageListener {

    private Context context;
    /**
     * Set only when the inflating context is a ReaderPageActivity. Login, the TTS dialog check,
     * image loading and URL navigation all go through it.
     */
    private ReaderPageActivity activity;
    TextView tvVipMonthly;
    LinearLayout containerLayout;
    RelativeLayout openUpLayout;
    TextView feeText;
    TextView oneMonthText;
    TextView descText;
    RelativeLayout booksLayout;
    LinearLayout bookLayout1;
    LinearLayout bookLayout2;
    LinearLayout bookLayout3;
    ImageView bookCoverView1;
    ImageView bookCoverView2;
    ImageView bookCoverView3;
    TextView bookTitleView1;
    TextView bookTitleView2;
    TextView bookTitleView3;

    /**
     * Filled from the JSON in loadData. The opt* readers give false or 0 for missing keys, which
     * means non-VIP, no VIP type and a price of 0.
     */
    boolean isVip;
    int vipType;
    int openMonth;

    /**
     * Book ids stay 0 until a three-entry "monthbook" array supplies them. They are sent as the
     * "bid" value in click statistics.
     */
    long bookId1;
    long bookId2;
    long bookId3;

    /**
     * Null until loadData runs, and an empty string when an entry has no title. refreshView skips
     * both cases and leaves the layout's default text.
     */
    String bookName1;
    String bookName2;
    String bookName3;

    String bookCoverUrl1;
    String bookCoverUrl2;
    String bookCoverUrl3;

    /**
     * Bound to the activity's main looper, so the runnables posted from the click and login paths
     * touch views on the UI thread.
     */
    private Handler handler;
    private IBook book;

    public ReadMonthLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        if (context instanceof ReaderPageActivity) {
            this.activity = (ReaderPageActivity) context;
        }
        this.handler = new Handler(activity.getMainLooper());
        initViews();
    }

    private void initViews() {
        // Inflates with this view as the root, so the findViewById lookups below search the
        // block's own children.
        LayoutInflater.from(context).inflate(R.layout.reader_endpage_month, this);
        tvVipMonthly = findViewById(R.id.tv_vip_monthly);
        containerLayout = findViewById(R.id.ll_container_monthly);
        openUpLayout = findViewById(R.id.rl_openup_monthly);
        feeText = findViewById(R.id.tv_fee_monthly);
        oneMonthText = findViewById(R.id.tv_onemonth_monthly);
        descText = findViewById(R.id.tv_desc_monthly);
        booksLayout = findViewById(R.id.rl_books_monthly);
        bookLayout1 = findViewById(R.id.ll_books1_monthly);
        bookLayout2 = findViewById(R.id.ll_books2_monthly);
        bookLayout3 = findViewById(R.id.ll_books3_monthly);
        bookCoverView1 = findViewById(R.id.iv_book1_monthly);
        bookCoverView2 = findViewById(R.id.iv_book2_monthly);
        bookCoverView3 = findViewById(R.id.iv_book3_monthly);
        bookTitleView1 = findViewById(R.id.tv_book1_montyly);
        bookTitleView2 = findViewById(R.id.tv_book2_montyly);
        bookTitleView3 = findViewById(R.id.tv_book3_montyly);
    }

    @Override
    public void loadData(String result, IBook book) {
        // Kept so that handleBookClick can pass the current book's name to the TTS dialog.
        this.book = book;
        try {
            JSONObject json = new JSONObject(result);
            this.isVip = json.optBoolean("isVip");
            this.vipType = json.optInt("viptype");
            this.openMonth = json.optInt("openmonth");
            JSONArray array = json.optJSONArray("monthbook");
            // Book fields are written only when the array has exactly three entries. With two
            // entries, for example, all three slots keep their earlier values, because nothing
            // resets them.
            if (array != null && array.length() == 3) {
                JSONObject json1 = array.optJSONObject(0);
                if (json1 != null) {
                    bookId1 = json1.optLong("bid");
                    // The cover URL is derived from the book id alone, not read from the JSON.
                    bookCoverUrl1 = DensityUtil.getBookCoverUrl(bookId1);
                    bookName1 = json1.optString("title");
                }
                JSONObject json2 = array.optJSONObject(1);
                if (json2 != null) {
                    bookId2 = json2.optLong("bid");
                    bookCoverUrl2 = DensityUtil.getBookCoverUrl(bookId2);
                    bookName2 = json2.optString("title");
                }
                JSONObject json3 = array.optJSONObject(2);
                if (json3 != null) {
                    bookId3 = json3.optLong("bid");
                    bookCoverUrl3 = DensityUtil.getBookCoverUrl(bookId3);
                    bookName3 = json3.optString("title");
                }
            }
        } catch (JSONException e) {
            // On malformed JSON, the fields assigned before the failing parse step keep their new
            // values and the rest keep their old ones.
            e.printStackTrace();
        }
    }

    @Override
    public void refreshView() {
        /**包月vip 免费读在线免费读*/
        if (LoginManager.isLoggedIn() && isVip) {
            openUpLayout.setVisibility(GONE);
            // The VIP headline applies only when the user is logged in and isVip is true. Type 1
            // reads as monthly VIP, types 2 and 3 as yearly VIP, and any other type leaves the
            // headline text unchanged.
            if (vipType == 1) {
                tvVipMonthly.setText("你是包月VIP，包月书在线免费读");
            } else if (vipType == 2 || vipType == 3) {
                tvVipMonthly.setText("你是年费VIP，包月书在线免费读");
            }
        } else {
            // Non-VIP users and logged-out users see the open-up area with the invitation
            // headline.
            openUpLayout.setVisibility(VISIBLE);
            tvVipMonthly.setText("包月VIP邀请函");
        }

        // For example, openMonth 12 displays as "￥ 12".
        feeText.setText("￥ " + openMonth);

        /**set book cover*/
        if (!TextUtils.isEmpty(bookCoverUrl1)) {
            // Covers load through the shared ImageLoader with cover options. An empty URL skips
            // the load and keeps the layout's placeholder.
            ImageLoader.getInstance(activity).displayImage(bookCoverUrl1, bookCoverView1, ImageOptions.getInstance().getCoverOptions());
        }
        if (!TextUtils.isEmpty(bookCoverUrl2)) {
            ImageLoader.getInstance(activity).displayImage(bookCoverUrl2, bookCoverView2, ImageOptions.getInstance().getCoverOptions());
        }
        if (!TextUtils.isEmpty(bookCoverUrl3)) {
            ImageLoader.getInstance(activity).displayImage(bookCoverUrl3, bookCoverView3, ImageOptions.getInstance().getCoverOptions());
        }

        /**set book title*/
        if (!TextUtils.isEmpty(bookName1)) {
            bookTitleView1.setText(bookName1);
        }
        if (!TextUtils.isEmpty(bookName2)) {
            bookTitleView2.setText(bookName2);
        }
        if (!TextUtils.isEmpty(bookName3)) {
            bookTitleView3.setText(bookName3);
        }
        /*set click listener*/
        openUpLayout.setOnClickListener(this);
        // Together with the open-up listener above, clicks work only after refreshView has run,
        // and all four views route to onClick.
        bookLayout1.setOnClickListener(this);
        bookLayout2.setOnClickListener(this);
        bookLayout3.setOnClickListener(this);
    }

    @Override
    public void onPageHidden(boolean twoPage) {

    }

    @Override
    public void onPageScrolled(boolean twoPage) {

    }

    @Override
    public void onPageShown(boolean twoPage) {

    }

    @Override
    public void setTextColor(int textColor) {
        int allColorTheme = textColor;
        // Half-alpha text color for the description line. The container fill below uses the same
        // color at 4% alpha.
        int darkColor = ColorUtil.withAlpha(allColorTheme, 0.5f);
        ColorUtil.withAlpha(allColorTheme, 0.08f);
        int bgColor = ColorUtil.withAlpha(allColorTheme, 0.04f);

        // Rounded background with a 4dp corner radius, built again on each theme change.
        GradientDrawable shape = new ColorUtil.DrawableBuilder().setCornerRadius(DensityUtil.dip2px(4.0f)).setFillColor(bgColor).build();
        containerLayout.setBackground(shape);

        tvVipMonthly.setTextColor(textColor);

        descText.setTextColor(darkColor);
        bookTitleView1.setTextColor(textColor);
        bookTitleView2.setTextColor(textColor);
        bookTitleView3.setTextColor(textColor);
        oneMonthText.setTextColor(textColor);
    }

    @Override
    public void setTitleColor(int titleColor) {

    }

    @Override
    public void setPageHeaderColor(int pageHeaderColor) {

    }

    @Override
    public void onClick(View view) {
        // The open-up area goes through performOpenAction(1). All three book slots call
        // handleBookClick(2), which leads to the VIP zone. Each click also logs an RDM event with
        // the book's bid, and books two and three add origin "0".
        switch (view.getId()) {
            case R.id.rl_openup_monthly:
                performOpenAction(1);
                RDM.stat("event_Z588",new HashMap<String, String>(), ReaderApplication.getApplicationImp());
                break;
            case R.id.ll_books1_monthly:
                handleBookClick(2);
                Map<String, String> paramsBook1 = new HashMap<>();
                paramsBook1.put("bid", bookId1 + "");
                RDM.stat("event_Z589",paramsBook1, ReaderApplication.getApplicationImp());
                break;
            case R.id.ll_books2_monthly:
                handleBookClick(2);
                Map<String, String> paramsBook2 = new HashMap<>();
                paramsBook2.put("origin", "0");
                paramsBook2.put("bid", bookId2 + "");
                RDM.stat("event_Z589",paramsBook2, ReaderApplication.getApplicationImp());
                break;
            case R.id.ll_books3_monthly:
                handleBookClick(2);
                Map<String, String> paramsBook3 = new HashMap<>();
                paramsBook3.put("origin", "0");
                paramsBook3.put("bid", bookId3 + "");
                RDM.stat("event_Z589", paramsBook3, ReaderApplication.getApplicationImp());
                break;
        }
    }

    /**
     * Only action 1 is handled. A logged-out user first goes through login, and a logged-in user
     * gets openVipPage posted directly, which skips the TTS dialog check.
     */
    private void performOpenAction(final int action) {
        if (!LoginManager.isLoggedIn()) {
            // The callback is registered before startLogin so it is in place when the login result
            // arrives. Only result code 1 continues, by posting handleBookClick(1), and any other
            // code does nothing.
            activity.setLoginNextTask(new LoginCallback() {
                @Override
                public void onLoginResult(int loginResultCode) {
                    switch (loginResultCode) {
                        case 1:
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    switch (action) {
                                        case 1:
                                            handleBookClick(1);
                                            break;
                                    }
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
                    switch (action) {
                        case 1:
                            //开通VIP
                            openVipPage();
                            break;
                    }
                }
            });
        }
    }

    /**
     * Maps action 1 to the VIP purchase page and action 2 to the VIP zone, and other values do
     * nothing. The chosen page opens either at once or after the activity's TTS dialog returns.
     */
    private void handleBookClick(final int action) {
        ReaderCallbacks.ActionCallback callback = new ReaderCallbacks.ActionCallback() {
            @Override
            public void onAction() {
                switch (action) {
                    case 1:
                        openVipPage();
                        break;
                    case 2:
                        openVipZone();
                }
            }
        };
        // The dialog arguments carry the current book's name, so book must already be set by
        // loadData.
        Bundle bundle = new Bundle();
        bundle.putString("name", book.getBookName());
        // When the activity shows its TTS dialog, the action is deferred until the activity invokes
        // the callback. Otherwise it runs at once.
        if (activity.showTtsDialogWithArgs(bundle)) {
            activity.setResultCallback(callback);
        } else {
            callback.onAction();
        }
    }

    /**
     * 开通vip页
     */
    private void openVipPage() {
        try {
            // Any exception from running the internal URL is caught and printed, so a failed
            // navigation does not propagate out of the click.
            URLCenter.excuteURL(activity, "uniteqqreader://nativepage/vip/open");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * vip专区
     */
    private void openVipZone() {
        try {
            // Uses the same catch-and-print handling as openVipPage, here for the VIP zone URL.
            URLCenter.excuteURL(activity, "uniteqqreader://nativepage/discover/vipzone");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
