/*
 * Hosts the square's tabs and adds a filter label, a my-book-list button and a search button to
 * the title area. The filter label opens a BookListSortPopup over a BookListSortSelectModel. When
 * the popup reports a sort change, onSortChanged stores the model, relabels the filter, then
 * writes the model into the fragments at adapter positions 1 and 2 and refreshes them. Otherwise
 * the model is taken lazily from the current fragment's page, and it is read again from that page
 * when the popup closes without a change. The suppressDismiss flag keeps these two paths apart,
 * and opening the user's own lists requires login.
 */
package com.qq.reader.module.booklist.square.view;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.login.LoginCallback;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.booklist.square.model.BookListSortSelectModel;
import com.qq.reader.module.booklist.square.page.BookListSquarePage;
import com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreTwoLevelActivity;
import com.qq.reader.module.bookstore.qnative.listener.DebouncedClickListener;
import com.ixlefen.fangtang.R;

import java.util.HashMap;

public class NativeBookListSquareActivity extends NativeBookStoreTwoLevelActivity implements View.OnClickListener,
        BookListSortPopup.OnSortChangedListener {
    /**
     * Built in initView; the click, key and destroy handlers assume it exists.
     */
    private BookListSortPopup sortPopup = null;
    /**
     * Cached model. It is filled lazily from the current page and replaced by onSortChanged or by
     * the dismiss listener.
     */
    private BookListSortSelectModel sortSelectModel = null;
    private TextView filterTextView;
    private ImageButton myBookListButton;
    /**
     * Starts at 1 and then holds the last selected tab position. It is sent as the "type" of
     * several stat events.
     */
    private int currentPage = 1;
    /**
     * Set by onSortChanged just before it dismisses the popup, so the dismiss listener keeps the
     * newly applied model; the listener clears it again.
     */
    private boolean suppressDismiss = false;

    public BookListSortSelectModel getSortSelectModel() {
        // The page is read only while no model is cached. Once set, the cached model is returned
        // even after the tab changes.
        if (sortSelectModel == null) {
            NativePageFragmentForBookListSquare currentFragment =
                    (NativePageFragmentForBookListSquare) getCurrentFragment();
            if (currentFragment != null && currentFragment.mHoldPage != null) {
                sortSelectModel = ((BookListSquarePage) currentFragment.mHoldPage).getSortSelectModel();
            }
        }
        return sortSelectModel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first view is reported with type "0".
        statEvent("event_D245", "0");
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        sortPopup = new BookListSortPopup(this);
        sortPopup.setOnSortChangedListener(this);
        tabView.setTextSize((int) getResources().getDimension(R.dimen.text_size_class_3));
        sortPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // A dismiss not caused by a sort change, such as the back key or a second filter
                // tap, takes the model from getParsedSortSelectModel. That call applies the page's
                // last server params again.
                if (!suppressDismiss) {
                    NativePageFragmentForBookListSquare currentFragment =
                            (NativePageFragmentForBookListSquare) getCurrentFragment();
                    if (currentFragment != null && currentFragment.mHoldPage
                            instanceof BookListSquarePage) {
                        sortSelectModel = ((BookListSquarePage)
                                currentFragment.mHoldPage).getParsedSortSelectModel();
                    }
                }
                suppressDismiss = false;
            }
        });

        filterTextView = new TextView(this);
        ((RelativeLayout) tabView.getParent()).addView(filterTextView);
        RelativeLayout.LayoutParams rightTextParams =
                (RelativeLayout.LayoutParams) filterTextView.getLayoutParams();
        rightTextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightTextParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rightTextParams.setMargins(0, 0, DensityUtil.dip2px(14.0F), 0);

        setFilterStyle("筛选", R.color.skin_set_common_textcolor,
                R.drawable.ic_book_list_filtrate);
        filterTextView.setOnClickListener(this);
        // Hidden until a tab other than the first is selected.
        filterTextView.setVisibility(View.GONE);
        filterTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(R.dimen.text_size_class_3));

        RelativeLayout.LayoutParams tabParams =
                (RelativeLayout.LayoutParams) tabView.getLayoutParams();
        if (tabParams != null) {
            // The tab strip wraps its content on the left, leaving the right side for the filter
            // label.
            tabParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            tabParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }

        myBookListButton = (ImageButton) findViewById(R.id.profile_header_right_image);
        myBookListButton.setVisibility(View.VISIBLE);
        myBookListButton.setImageResource(R.drawable.icon_mybooklist);
        myBookListButton.setBackgroundDrawable(null);
        myBookListButton.setOnClickListener(this);

        ImageButton searchButton = (ImageButton) findViewById(R.id.profile_header_right_collect);
        searchButton.setVisibility(View.VISIBLE);
        searchButton.setImageResource(R.drawable.titlebar_icon_search_selector);
        searchButton.setBackgroundDrawable(null);
        searchButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                RDM.stat("event_z349",null,NativeBookListSquareActivity.this);
                StatisticsManager.getInstance().commit("event_z349", null);
                // Opens search with an empty query after both stat calls.
                JumpUtil.openSearch(NativeBookListSquareActivity.this, "");
            }
        });
    }

    private void setFilterStyle(String text, int textColorRes, int drawableRes) {
        filterTextView.setText(text);
        filterTextView.setTextColor(getResources().getColor(textColorRes));
        Drawable drawable = getResources().getDrawable(drawableRes);
        // setCompoundDrawables uses the drawable's own bounds, so a 16dp square is set first. The
        // padding of 4 is in pixels.
        drawable.setBounds(0, 0, DensityUtil.dip2px(16.0F), DensityUtil.dip2px(16.0F));
        filterTextView.setCompoundDrawables(drawable, null, null, null);
        filterTextView.setCompoundDrawablePadding(4);
    }

    @Override
    public void onClick(View v) {
        if (v == filterTextView) {
            // A second tap closes the open popup. Otherwise the model is fetched if needed, handed
            // to the popup, and the popup is shown 2 pixels below the tab strip.
            if (sortPopup.isShowing()) {
                sortPopup.dismiss();
            } else {
                if (sortSelectModel == null) {
                    sortSelectModel = getSortSelectModel();
                }
                sortPopup.setData(sortSelectModel);
                sortPopup.showAsDropDown(tabView, 0, 2);
                StringBuilder sb = new StringBuilder();
                sb.append(currentPage);
                statEvent("event_D247", sb.toString());
            }
        } else if (v == myBookListButton) {
            openMyBookList();
        }
    }

    private void openMyBookList() {
        // When logged out, the open is queued as the login's next task and runs only if the login
        // result is 1. The stat below is sent either way.
        if (LoginManager.isLoggedIn()) {
            try {
                URLCenter.excuteURL(this, "uniteqqreader://nativepage/booklist/myBookList");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            setLoginNextTask(new LoginCallback() {
                @Override
                public void onLoginResult(int i) {
                    if (i == 1) {
                        try {
                            URLCenter.excuteURL(NativeBookListSquareActivity.this,
                                    "uniteqqreader://nativepage/booklist/myBookList");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            startLogin();
        }
        RDM.stat("event_D246",null,ReaderApplication.getApplicationImp());
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);

        // The first tab has no filter and other tabs show it. The label is built only while no
        // model is cached yet.
        filterTextView.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        if (sortSelectModel == null && position != 0) {
            updateFilterLabel();
        }
        // Both stat events below report the new position.
        currentPage = position;
        StringBuilder sb = new StringBuilder();
        sb.append(currentPage);
        statEvent("event_D245", sb.toString());
        sb = new StringBuilder();
        sb.append(currentPage);
        statEvent("event_D249", sb.toString());
    }

    @Override
    protected void setupTabBar() {
        super.setupTabBar();
        tabView.setLineRightAndLeftPadding(DensityUtil.dip2px(10.0F), DensityUtil.dip2px(10.0F));
    }

    public void updateFilterLabel() {
        // Each selected item whose label contains "全部" adds 100 and puts the label's first two
        // characters on the filter; any other selected item adds 1. A total of 0 shows the default
        // text in the unselected style. Exactly 100, meaning one such item and nothing else, keeps
        // that two-character text. Any other total, such as 1 or 101, shows the default text in
        // the active style. Such a label always has at least two characters.
        sortSelectModel = getSortSelectModel();
        if (sortSelectModel != null) {
            int selectCount = 0;
            for (int i = 0; i < sortSelectModel.getSize(); i++) {
                BookListSortSelectModel.SortItem item = sortSelectModel.get(i);
                if (item.selected) {
                    if (item.label.contains("全部")) {
                        selectCount += 100;
                        filterTextView.setText(item.label.substring(0, 2));
                    } else {
                        selectCount++;
                    }
                }
            }
            if (selectCount == 0) {
                setFilterStyle("筛选", R.color.text_color_c103,
                        R.drawable.ic_book_list_filtrate_un);
            } else if (selectCount == 100) {
                setFilterStyle(filterTextView.getText().toString(),
                        R.color.skin_set_common_textcolor,
                        R.drawable.ic_book_list_filtrate);
            } else {
                setFilterStyle("筛选", R.color.skin_set_common_textcolor,
                        R.drawable.ic_book_list_filtrate);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Closes a popup that is still open when the activity is torn down.
        if (sortPopup.isShowing()) {
            sortPopup.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        // Back first closes an open popup and is then not passed on; only when no popup is showing
        // does the key reach the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && sortPopup.isShowing()) {
            sortPopup.dismiss();
            ret = false;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    public void onSortChanged(View view, BookListSortSelectModel model) {
        // Set before the dismiss below, so the dismiss listener does not overwrite the model just
        // applied.
        suppressDismiss = true;
        sortSelectModel = model;
        updateFilterLabel();

        // The refresh happens only when the held page is a square page and the current fragment is
        // a square fragment. The fragments at adapter positions 1 and 2 each get the model in
        // their bundle, if they exist, and are refreshed with the refreshing state shown and a 500
        // ms delay. Position 0 is not refreshed.
        if (holdPage instanceof BookListSquarePage) {
            if (sortPopup != null && sortPopup.isShowing()) {
                sortPopup.dismiss();
            }

            if (getCurrentFragment() instanceof NativePageFragmentForBookListSquare) {
                NativePageFragmentForBookListSquare fragmentForBookListSquare =
                        (NativePageFragmentForBookListSquare) pagerAdapter.getFragment(1);
                if (fragmentForBookListSquare != null) {
                    fragmentForBookListSquare.addSerializableToBundle(
                            "searchParams", model);
                    fragmentForBookListSquare.refreshWithoutPulldown(true);
                }
                fragmentForBookListSquare = (NativePageFragmentForBookListSquare)
                        pagerAdapter.getFragment(2);
                if (fragmentForBookListSquare != null) {
                    fragmentForBookListSquare.addSerializableToBundle(
                            "searchParams", model);
                    fragmentForBookListSquare.refreshWithoutPulldown(true);
                }
            }
        }
        StringBuilder sb = new StringBuilder();
        sb.append(currentPage);
        statEvent("event_D248", sb.toString());
    }

    @Override
    public void doFunction(Bundle bundle) {
        super.doFunction(bundle);

        // A qurl containing myBookList goes through the login-gated open. Any other non-empty qurl
        // is executed directly, and failures are only printed.
        String qurl = bundle.getString("key_qurl", "");
        if(!TextUtils.isEmpty(qurl)){
            if(qurl.contains("myBookList")){
                openMyBookList();
            }else {
                try {
                    URLCenter.excuteURL(this,qurl);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    private void statEvent(String eventId, String type) {
        HashMap<String, String> map = new HashMap<>();
        // An empty type leaves the map empty, so the event is sent without a "type" entry.
        if (!TextUtils.isEmpty(type)) {
            map.put("type", type);
        }
        RDM.stat(eventId, map, ReaderApplication.getApplicationImp());
    }

    @Override
    public void finish() {
        // With need_start_main in the extras, the main activity is started before this one
        // finishes.
        if (extras.getBoolean("need_start_main", false)) {
            JumpUtil.startMainActivity((Activity) this, (JumpActivityParameter) null);
        }
        super.finish();
    }
}
