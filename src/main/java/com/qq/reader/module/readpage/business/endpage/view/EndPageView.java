/*
 * Builds and drives the end page: it inflates one layout holding four sections (top, ads, month,
 * horizontal list) plus loading and failure views, and switches among them as data arrives.
 * loadData derives readType from the book set by setBook and hands a main-looper Handler and this
 * view to an EndPagePresenter, which reports back through EndPageListener. onDataLoaded passes the
 * month ticket and book to every section, and onLoadSuccess makes them visible and refreshes them.
 * Text and background colours are cached in fields, so setupViews can apply colours that were set
 * before it ran.
 */
package com.qq.reader.module.readpage.business.endpage.view;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderPageActivity;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.stat.newstat.statinfo.PageStatInfo;
import com.qq.reader.common.utils.ColorUtil;
import com.qq.reader.common.utils.NightModeMask;
import com.qq.reader.module.readpage.ReadPageLifecycle;
import com.qq.reader.module.readpage.business.endpage.data.EndPageDataManager;
import com.qq.reader.module.readpage.business.endpage.presenter.EndPagePresenter;
import com.qq.reader.readengine.model.IBook;
import com.qq.reader.view.EmptyView;
import com.ixlefen.fangtang.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EndPageView implements ReadPageLifecycle, EndPageDataManager.EndPageListener {

    EndPagePresenter presenter;
    EndPageHorizonList horizonList;
    ReadMonthLayout monthLayout;
    RelativeLayout rootLayout;
    ReadTopLayout topLayout;
    ReadAdsLayout adsLayout;
    View loadingLayout;
    EmptyView failedLayout;
    int readType;
    long bookNetId;
    Handler handler;
    /**
     * True only until the first loadData shows the loading view; later calls, such as retries from
     * the failure view, skip it.
     */
    boolean loadingFlag = true;
    Activity activity;
    NightModeMask nightModeMask;
    /**
     * The four sections are kept as ReadPageLifecycle so colour changes can be forwarded to each
     * in one loop.
     */
    private List<ReadPageLifecycle> textViews = null;
    private IBook book;
    private int textColor;
    private int bgColor;
    private Drawable bgDrawable;
    private View rootView;
    private PageStatInfo pageStat;

    public EndPageView(Activity activity) {
        this.activity = activity;
        pageStat = new PageStatInfo("pn_readerendpage");
        // Any Throwable from reading the intent extra is ignored, leaving the page path unset.
        try {
            pageStat.setPagePath(this.activity.getIntent().getStringExtra("KEY_JUMP_PAGEPATH"));
        } catch (Throwable e) {
        }
        // Inflated without a parent; getView returns it for the caller to attach.
        rootView = LayoutInflater.from(this.activity).inflate(R.layout.readerendpage, null);
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.readerendpage_root);
        topLayout = (ReadTopLayout) rootView.findViewById(R.id.reader_top_endpage);
        adsLayout = (ReadAdsLayout) rootView.findViewById(R.id.reader_ads_endpage);
        horizonList = (EndPageHorizonList) rootView.findViewById(R.id.endpage_list_horizon);
        monthLayout = (ReadMonthLayout) rootView.findViewById(R.id.reader_month_endpage);
        textViews = new ArrayList<ReadPageLifecycle>();
        textViews.add(topLayout);
        textViews.add(adsLayout);
        textViews.add(horizonList);
        textViews.add(monthLayout);
        loadingLayout = rootView.findViewById(R.id.loading_layout);
        failedLayout = (EmptyView) rootView.findViewById(R.id.failed_layout);
    }

    public View getView() {
        return rootView;
    }

    public void setupViews() {
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ReaderPageActivity) activity).openOptionsMenu();
            }
        });
        failedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ReaderPageActivity) activity).openOptionsMenu();
            }
        });
        failedLayout.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });

        nightModeMask = new NightModeMask(activity, true);
        nightModeMask.setContainerId(R.id.readerendpage_root);


        // Applies colours cached by earlier setter calls. A drawable wins over the colour, and
        // setBackgroundColor clears the drawable, so a colour set after a drawable is the one
        // kept.
        if (bgDrawable != null) {
            rootView.setBackgroundDrawable(bgDrawable);
        } else {
            rootView.setBackgroundColor(bgColor);
        }
        for (ReadPageLifecycle view : this.textViews) {
            view.setTextColor(textColor);
        }

        // readType comes from the last loadData and is 0 if none has run yet; it maps 1 to origin
        // 1, 2 to 2, and 3 or any other value to 0.
        Map<String,String> map = new HashMap<>();
        int origin = 0;
        switch (readType) {
            case 1:
                origin = 1;
                break;
            case 2:
                origin = 2;
                break;
            case 3:
                origin = 0;
                break;
            default:
                break;
        }
        map.put("origin2",String.valueOf(origin));
        map.put("bid",""+bookNetId);
        RDM.stat("event_Z578",map, ReaderApplication.getApplicationImp());
    }

    public void loadData() {
        if (loadingFlag) {
            showLoading(true);
            loadingFlag = false;
        }
        showFailed(false);
        // A new Handler on the main looper is created on each call and given to the new presenter.
        handler = new Handler(Looper.getMainLooper());
        // Without a book nothing is requested, and a loading view shown just above stays up.
        if (book != null) {

            // Pick the end page type from the book's read type
            if (book.getReadType() == 0) {
                // Read type 0 with a positive net id gives readType 2, otherwise 3. Read type 1
                // gives 2 when the book is finished and 1 when not. Any other read type keeps the
                // previous readType.
                if (bookNetId > 0) {
                    readType = 2;
                } else {
                    readType = 3;
                }
            } else if (book.getReadType() == 1) {
                if (book.isFinish()) {
                    readType = 2;
                } else {
                    readType = 1;
                }
            }

            presenter = new EndPagePresenter(book, readType, handler, this);
            presenter.requestData();
        }
    }

    @Override
    public void onDataLoaded(String monthTicket, IBook book) {
        this.topLayout.bindData(monthTicket, book);
        this.adsLayout.loadData(monthTicket, book);
        this.monthLayout.loadData(monthTicket, book);
        this.horizonList.loadData(monthTicket, book);
    }

    @Override
    public void onLoadSuccess() {
        showLoading(false);
        showFailed(false);
        // Every section is shown; each one's refreshView decides what of it shows.
        topLayout.setVisibility(View.VISIBLE);
        topLayout.refreshView();
        adsLayout.setVisibility(View.VISIBLE);
        adsLayout.refreshView();
        monthLayout.setVisibility(View.VISIBLE);
        monthLayout.refreshView();
        horizonList.setVisibility(View.VISIBLE);
        horizonList.refreshView();
    }

    @Override
    public void onShowChanged(boolean isShow) {
    }

    @Override
    public void showLoading(boolean isShow) {
        // Showing the spinner hides the failure view and all sections; hiding it touches only the
        // spinner, leaving the sections as they are.
        if (isShow) {
            loadingLayout.setVisibility(View.VISIBLE);
            failedLayout.setVisibility(View.GONE);
            topLayout.setVisibility(View.GONE);
            adsLayout.setVisibility(View.GONE);
            horizonList.setVisibility(View.GONE);
            monthLayout.setVisibility(View.GONE);

        } else {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showFailed(boolean isShow) {
        // Mirrors showLoading: showing hides the spinner and every section, and hiding affects
        // only the failure view.
        if (isShow) {
            failedLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
            topLayout.setVisibility(View.GONE);
            adsLayout.setVisibility(View.GONE);
            horizonList.setVisibility(View.GONE);
            monthLayout.setVisibility(View.GONE);

        } else {
            failedLayout.setVisibility(View.GONE);
        }
    }

    public void setBook(IBook book) {
        // A null book is ignored, so any earlier book, net id and page id stay in place.
        if (book != null) {
            bookNetId = book.getBookNetId();
            this.book = book;
            pageStat.setPageId(String.valueOf(bookNetId));
        }
    }

    @Override
    public void setTextColor(int color) {
        // Caches the colour for setupViews, tints the loading and failure texts at half opacity
        // through applyTextColor, and forwards the full colour to every section.
        this.textColor = color;
        if (textViews != null) {
            applyTextColor();
            for (ReadPageLifecycle view : textViews) {
                view.setTextColor(color);
            }
        }
    }

    @Override
    public void setTitleColor(int color) {
    }

    @Override
    public void setPageHeaderColor(int color) {
    }

    @Override
    public void setBackgroundColor(int color) {
        this.bgColor = color;
        this.bgDrawable = null;
        if (rootView != null) {
            rootView.setBackgroundColor(color);
        }
    }

    @Override
    public void setBackgroundDrawable(Drawable drawable) {
        // bgColor is not cleared here; the drawable simply takes priority in setupViews.
        this.bgDrawable = drawable;
        if (rootView != null) {
            rootView.setBackgroundDrawable(drawable);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // Re-runs onLoadSuccess, which hides the loading and failure views and makes all four
        // sections visible and refreshed.
        onLoadSuccess();
    }


    public void applyTextColor() {
        TextView loadingTV = (TextView) loadingLayout.findViewById(R.id.tv_loading);
        // ColorUtil.withAlpha with 0.5f gives the current text colour at half opacity for the two
        // status texts.
        int color = ColorUtil.withAlpha(textColor, 0.5f);

        loadingTV.setTextColor(color);

        failedLayout.getContentView().setTextColor(color);
    }
}
