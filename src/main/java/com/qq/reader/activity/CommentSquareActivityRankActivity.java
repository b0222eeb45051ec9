/*
 * Runs a four-tab ranking screen whose tab ids "1" to "4" double as the sex key sent to each page
 * and used to look up its data. A tab's page data arrives as handler message 1000 and goes through
 * bindPage, which caches it in pageMap by sex id and, for the visible tab only, fills a shared
 * filter popup with that page's sections. Picking a popup item records the chosen type on the
 * cached page, relabels the title button and makes the current fragment build and load a new page
 * with that type. Each initial show, tab switch with cached data and filter pick logs an
 * "event_Z188" stat with the current sex and type.
 */
package com.qq.reader.activity;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.module.bookstore.qnative.NativePageFactory;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentForActRank;
import com.qq.reader.module.bookstore.qnative.page.NativePageData;
import com.qq.reader.module.bookstore.qweb.TabInfo;
import com.qq.reader.module.bookstore.qweb.WebAdViewPager;
import com.qq.reader.view.GuideShadowView;
import com.qq.reader.view.HighLightArea;
import com.qq.reader.view.web.WebPopupMenu;
import com.ixlefen.fangtang.R;

import java.util.HashMap;

public class CommentSquareActivityRankActivity extends BaseWebTabActivity
{
    /**
     * Title bar view; its on-screen bounds become the highlighted area of the first-time filter
     * guide.
     */
    private View titleBar;

    /**
     * Extras of the launching intent; every tab bundle and every filter refresh starts as a copy
     * of them.
     */
    private Bundle intentExtras = null;

    /**
     * Arrow icon for the filter button while the popup is closed; it is swapped with
     * selectedFilterIcon as the popup opens and closes.
     */
    private Drawable normalFilterIcon;

    private Drawable selectedFilterIcon;

    /**
     * Latest page data per sex id; it is filled by bindPage and read through getCurrentSex, so
     * both sides use the tab id strings "1" to "4".
     */
    private HashMap<String, NativePageData> pageMap = new HashMap<String, NativePageData>();

    /**
     * Created on the first bindPage call and shared by all tabs; its items are rebuilt whenever
     * the visible tab's data is bound.
     */
    private WebPopupMenu filterPopup;

    private Button filterButton;

    /**
     * 从intent中读出来，并仍然用于管理该activity
     */
    private int selectedSex;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Both fields are read by initTabList, so the extras and the selected sex are set before
        // the superclass onCreate runs.
        intentExtras = getIntent().getExtras();
        readSelectedSex(intentExtras);
        super.onCreate(savedInstanceState);
        // initViews comes after super.onCreate because it uses viewPager, titleIndicator and
        // layout views that this class never creates itself.
        initViews();
    }

    /**
     * 初始化View
     */
    private void initViews()
    {

        titleBar = findViewById(R.id.common_titler);

        findViewById(R.id.common_tab__line).setVisibility(View.GONE);

        final RelativeLayout tabsLayout = (RelativeLayout) findViewById(R.id.common_tab_tabs_layout);
        // One-shot listener: it unregisters itself on the first layout pass, then fixes the tab
        // strip height to the 40dp dimension.
        tabsLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // removeOnGlobalLayoutListener only exists from API 16, so older systems use the
                // deprecated name.
                if (Build.VERSION.SDK_INT < 16)
                {
                    tabsLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                }
                else
                {
                    tabsLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                // The cast requires the tab strip's parent to be a LinearLayout; any other parent
                // throws ClassCastException here.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabsLayout.getLayoutParams();
                lp.height = ReaderApplication.getApplicationImp().getResources()
                    .getDimensionPixelOffset(R.dimen.common_dp_40);
                tabsLayout.setLayoutParams(lp);
            }
        });

        // setCompoundDrawables draws with the drawable's own bounds, so both icons get bounds of
        // their minimum size or they would not appear.
        normalFilterIcon = getResources().getDrawable(R.drawable.rankboard_filter_nor);
        normalFilterIcon.setBounds(0, 0, normalFilterIcon.getMinimumWidth(), normalFilterIcon.getMinimumHeight());

        selectedFilterIcon = getResources().getDrawable(R.drawable.rankboard_filter_sel);
        selectedFilterIcon.setBounds(0, 0, selectedFilterIcon.getMinimumWidth(), selectedFilterIcon.getMinimumHeight());

        filterButton = (Button) findViewById(R.id.profile_header_right_button);
        filterButton.setBackgroundResource(R.drawable.rankboard_title_right_filter);
        filterButton.setCompoundDrawables(null, null, normalFilterIcon, null);
        // getDimension already returns pixels, so the unit is PX to avoid scaling the size twice.
        filterButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_class_2));

        filterButton.setGravity(Gravity.CENTER);
        filterButton.setMaxLines(1);
        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) filterButton.getLayoutParams();
        // The params can be null before the button is attached to a parent; sizing, margin and
        // padding are then skipped.
        if (relativeParams != null)
        {
            relativeParams.height = (int) getResources().getDimension(R.dimen.common_dp_20);
            relativeParams.rightMargin = (int) getResources()
                .getDimension(R.dimen.activity_left_right_margin);
            filterButton.setLayoutParams(relativeParams);
            filterButton.setPadding((int) getResources().getDimension(R.dimen.common_dp_6), 0, (int) getResources()
                .getDimension(R.dimen.common_dp_6), 0);
        }

        filterButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                toggleFilterMenu();
            }
        });

        ((ImageView) findViewById(R.id.profile_header_left_back)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        // A limit equal to the tab count keeps all four tab pages alive while swiping.
        viewPager.setOffscreenPageLimit(tabTitles.length);
        viewPager.init();
        viewPager.setShouldIntercept(new WebAdViewPager.OnInterceptListener()
        {
            @Override
            public boolean shouldIntercept()
            {
                return true;
            }

            @Override
            public void onInterceptEnd()
            {
            }
        });

        // 从intent中取出数据
        int selectedType = mapTypeToIndex(selectedSex);

        if (selectedType < viewPager.getAdapter().getCount())
        {
            viewPager.setCurrentItem(selectedType);
        }

        findViewById(R.id.common_titler).setBackgroundResource(R.drawable.rank_page_top_title_bg);
        titleIndicator.init();
        titleIndicator.setOnPageChaneListenerForTitle(new ViewPager.OnPageChangeListener()
        {

            @Override
            public void onPageScrollStateChanged(int arg0)
            {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2)
            {
            }

            // Highlights the new tab and rebinds its cached data; without cached data the filter
            // button stays hidden until message 1000 for that tab binds it.
            @Override
            public void onPageSelected(int index)
            {
                titleIndicator.setTextSizeAndColor(index, (int) getResources()
                    .getDimension(R.dimen.text_size_class_3),
                    getResources().getColor(R.color.text_color_c301));

                if (index < tabIds.length)
                {
                    if (pageMap != null && pageMap.get(tabIds[index]) != null)
                    {
                        bindPage(true, pageMap.get(tabIds[index]));
                        updateFilterLabel();

                        HashMap<String, String> count = new HashMap<String, String>();
                        count.put("sex", "" + getCurrentSex());
                        count.put("type", pageMap.get(tabIds[index]).getSelectedTypeId());
                        RDM.stat("event_Z188", count, getContext());
                    }
                    else
                    {
                        filterButton.setVisibility(View.INVISIBLE);
                    }
                }

            };
        });

        titleIndicator.setLinePadding(0);
        titleIndicator.setLineRightAndLeftPadding(0, 0);
        titleIndicator.setIndicatorBottomPadding(0);
        titleIndicator.setUnderlineHeight((int) getResources().getDimension(R.dimen.common_dp_2));
        titleIndicator.setUnderlineColor(getResources().getColor(R.color.text_color_c301));
        titleIndicator.setTextSize((int) getResources().getDimension(R.dimen.text_size_class_3));
        titleIndicator.setTextColor(getResources().getColor(R.color.text_color_c103));

        // Marks the starting tab's title with the same mapping used for setCurrentItem above.
        titleIndicator.setTextSizeAndColor(mapTypeToIndex(selectedSex), (int) getResources().getDimension(R.dimen.text_size_class_3), getResources().getColor(R.color.text_color_c301));

        HashMap<String, String> count = new HashMap<String, String>();
        count.put("sex", "" + selectedSex);
        // Bundle.getInt gives 0 when the intent carries no rank type.
        count.put("type", "" + intentExtras.getInt("URL_BUILD_PERE_RANK_TYPE"));
        RDM.stat("event_Z188", count, getContext());
    }

    @Override
    protected String getActivityTitle()
    {
        return "书友圈热度榜";
    }

    private String[] tabTitles = { "男生", "女生", "出版", "漫画" };

    private String[] tabIds = { "1", "2", "3", "4" };

    @Override
    protected boolean handleMessageImp(Message msg)
    {
        // Message 1000 carries a NativePageData in obj, and arg1 == 1 asks bindPage to mark that
        // page's selected type in the popup; any other message goes to the superclass.
        if (msg.what == 1000)
        {
            NativePageData pageData = (NativePageData) msg.obj;
            if (pageData == null)
            {
                // A null page leaves nothing to filter, so the button is hidden; the message still
                // counts as handled.
                filterButton.setVisibility(View.INVISIBLE);
            }
            else
            {
                boolean isSelectCurrent = msg.arg1 == 1;
                bindPage(isSelectCurrent, pageData);
                updateFilterLabel();
            }
        }
        else
        {
            return super.handleMessageImp(msg);
        }
        return true;
    }

    private void bindPage(boolean isSelectCurrent, NativePageData pageData)
    {

        // Listeners are attached once, with the popup; they always act on whichever tab is current
        // when they fire.
        if (filterPopup == null)
        {
            filterPopup = new WebPopupMenu(this, R.layout.webpage_popup_menu);
            filterPopup.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    // Closing the popup restores the closed icon and, if the guide overlay was
                    // added, removes it and records that the guide was shown.
                    filterButton.setCompoundDrawables(null, null, normalFilterIcon, null);
                    if (guideShadowView != null)
                    {
                        ((ViewGroup) getWindow().getDecorView()).removeView(guideShadowView);
                        AppConfig.NightModeConfig.filterGuideShown = true;
                    }
                }
            });

            filterPopup.setOnMenuItemClickListener(new WebPopupMenu.OnMenuItemClickListener()
            {
                @Override
                public boolean onMenuItemClick(int id, Bundle item)
                {
                    filterPopup.setSelected(id);
                    // Item ids are the section indices given to addItem in bindPage, so id picks
                    // the section of the current tab's cached page.
                    String typeId = pageMap.get(getCurrentSex()).getSections().get(id).typeId;
                    pageMap.get(getCurrentSex()).setSelectedTypeId(typeId);
                    updateFilterLabel();

                    refreshRankPage(id);
                    return false;
                }
            });

            filterPopup.setOnShowListener(new DialogInterface.OnShowListener()
            {
                @Override
                public void onShow(DialogInterface dialog)
                {
                    // The guide overlay is added only until the cancel listener sets
                    // filterGuideShown.
                    if (!AppConfig.NightModeConfig.filterGuideShown)
                    {
                        if (guideShadowView == null)
                            guideShadowView = new GuideShadowView(CommentSquareActivityRankActivity.this);
                        guideShadowView.setHighLightRect(getHighlightRect());
                        ((ViewGroup) getWindow().getDecorView()).addView(guideShadowView);
                    }
                }
            });
        }

        if (pageData == null)
        {
            return;
        }

        // The newest data for a sex id replaces the older entry.
        if (pageMap.get(pageData.getSexId()) != null)
        {
             pageMap.remove(pageData.getSexId());
        }
        pageMap.put(pageData.getSexId(), pageData);
        
        // Pages for hidden tabs are only cached, so a background load cannot overwrite the menu of
        // the tab on screen.
        if (!getCurrentSex().equals(pageData.getSexId()))
        {
            return;
        }
        int size = pageData.getSections().size();
        // The filter appears only with two or more sections; with one section, e.g. size 1, there
        // is nothing to choose and the button is hidden.
        if (size > 1)
        {
            filterPopup.clearItems();
            for (int i = 0; i < size; i++)
            {
                NativePageData.NativeSection section = pageData.getSections().get(i);
                filterPopup.addItem(i, stripRankPrefix(section.title), null);
                // With isSelectCurrent false, items are added but none is marked selected.
                if (isSelectCurrent && section.typeId.equals(pageData.getSelectedTypeId()))
                {
                    filterPopup.setSelected(i);
                }
            }
            filterButton.setVisibility(View.VISIBLE);
        }
        else
        {
            filterButton.setVisibility(View.INVISIBLE);

        }
    }

    private GuideShadowView guideShadowView;

    private HighLightArea highlightInfo;

    /**
     * Built from the title bar's screen position on the first call and reused afterwards; e.g. a
     * bar at (0, 50) sized 1080 by 120 gives Rect(0, 50, 1080, 170).
     */
    private HighLightArea getHighlightRect()
    {
        if (highlightInfo == null)
        {
            View nowView = titleBar;
            int location[] = new int[2];
            nowView.getLocationOnScreen(location);

            int endY = location[1];
            int startX = location[0];

            int endLocationY[] = new int[2];
            endLocationY[0] = location[0] + nowView.getWidth();
            endLocationY[1] = location[1] + nowView.getHeight();
            highlightInfo = new HighLightArea();
            highlightInfo.rect = new Rect(startX, endY, endLocationY[0], endLocationY[1]);
            highlightInfo.type = 1;

        }
        return this.highlightInfo;
    }

    /**
     * The cast relies on every tab using NativePageFragmentForActRank, as initTabList sets up.
     */
    private void refreshRankPage(int selected)
    {
        NativePageFragmentForActRank rankFragment = (NativePageFragmentForActRank) getCurrentFragment();
        Bundle bundle = new Bundle(intentExtras);
        bundle.putString("KEY_JUMP_PAGENAME", "bookCommentSquareActRank");
        bundle.putString("URL_BUILD_PERE_RANK_FAVOR", getCurrentSex());
        // The rank type sent is the popup index itself, not the section's typeId.
        bundle.putInt("URL_BUILD_PERE_RANK_TYPE", selected);

        // The fragment gets a new page built from the filtered bundle, which is then applied and
        // loaded without the pull-down animation.
        rankFragment.mHoldPage = NativePageFactory.getInstance().createPage(bundle, rankFragment);

        rankFragment.refreshBundleWithFilter(bundle);
        rankFragment.refreshWithoutPulldown(true);

        HashMap<String, String> count = new HashMap<String, String>();
        count.put("sex", "" + getCurrentSex());
        count.put("type", "" + selected);
        RDM.stat("event_Z188", count, getContext());
    }

    /**
     * Sets the button text to the title of the section whose typeId equals the cached selected
     * type; with no match the text is left unchanged, and with several matches the last one wins.
     */
    private void updateFilterLabel()
    {
        if (filterButton != null)
        {
            String sex = getCurrentSex();
            if (pageMap != null && pageMap.containsKey(sex))
            {
                String selectedType = pageMap.get(sex).getSelectedTypeId();
                for (NativePageData.NativeSection tab : pageMap.get(sex).getSections())
                {
                    if (tab.typeId.equals(selectedType))
                    {
                        filterButton.setText(stripRankPrefix(tab.title));
                    }
                }
            }
        }
    }

    /**
     * 去掉"-"及其前面的文字
     */
    private String stripRankPrefix(String rawLabel)
    {
        // Null or empty input yields null.
        if (rawLabel == null || TextUtils.isEmpty(rawLabel))
        {
            rawLabel = null;
        }
        else if (rawLabel.contains("-"))
        {
            // Cuts at the first dash only, e.g. "abc-def" becomes "def" and "a-b-c" becomes "b-c";
            // text without a dash is returned unchanged.
            rawLabel = rawLabel.subSequence(rawLabel.indexOf("-") + 1, rawLabel.length()).toString();
        }
        return rawLabel;
    }

    /**
     * Returns the tab id of the pager's current item, or "1" when the pager is missing or its
     * position lies past the id array.
     */
    private String getCurrentSex()
    {
        if (viewPager != null && viewPager.getCurrentItem() < tabIds.length)
            return tabIds[viewPager.getCurrentItem()];
        else
            return tabIds[0];
    }

    /**
     * 映射到0,1,2,3以便和titlebar对应
     */
    private int mapTypeToIndex(int type)
    {
        // 1 maps to 0, 2 to 1 and 4 to 3; 3 and every other value fall to index 2.
        int index = 0;
        switch (type)
        {
        case 1:
            index = 0;
            break;
        case 2:
            index = 1;
            break;
        case 4:
            index = 3;
            break;
        case 3:
        default:
            index = 2;
            break;
        }
        return index;
    }

    /**
     * 显示和隐藏筛选items
     */
    private void toggleFilterMenu()
    {
        // Does nothing until the first bindPage call has created the popup.
        if (filterPopup != null)
        {
            if (filterPopup.isShowing())
            {
                filterPopup.cancel();
                filterButton.setCompoundDrawables(null, null, normalFilterIcon, null);
            }
            else
            {
                // The night-mode container id is set before each show.
                filterPopup.getNightModeUtil().setContainerId(R.id.readpage_topbar_popup);

                filterPopup.show(true);
                filterButton.setCompoundDrawables(null, null, selectedFilterIcon, null);

            }
        }
    }

    @Override
    protected void initTabList(Bundle savedInstanceState)
    {
        // One tab per title, each with its own copy of the intent extras stored under "key_data"
        // and its own id as the sex key.
        int count = tabTitles.length;
        for (int index = 0; index < count; index++)
        {
            Bundle bundle = new Bundle(intentExtras);
            HashMap<String, Object> sections = new HashMap<String, Object>();

            bundle.putString("URL_BUILD_PERE_RANK_FAVOR", tabIds[index]);
            // E.g. with selectedSex 2, tab "2" keeps the incoming rank type and the other three
            // start at type 0.
            if (!tabIds[index].equals(String.valueOf(selectedSex))) // 非初始选中的tab不沿用传入的排行类型
            {
                bundle.putInt("URL_BUILD_PERE_RANK_TYPE", 0);
            }
            sections.put("key_data", bundle);

            tabList.add(index,
                new TabInfo(NativePageFragmentForActRank.class, "",
                    tabTitles[index], sections));
        }
    }

    private void readSelectedSex(Bundle arg0)
    {
        // 判定传入值的合法性，不合法的话从配置中取
        int orgSex = arg0.getInt("URL_BUILD_PERE_RANK_FAVOR", -1);
        int sex = orgSex;
        if (orgSex != 1
            && orgSex != 2
            && orgSex != 3
            && orgSex != 4)
        {
            // The configured sex is accepted only as 1, 2 or 3; anything else, e.g. 0, becomes 3,
            // so the comics tab (4) can only be opened through the intent.
            sex = AppConfig.BizKeys.getUserSex(CommentSquareActivityRankActivity.this);

            if (sex != 1
                && sex != 2
                && sex != 3)
            {
                sex = 3;
            }
        }
        selectedSex = sex;
    }
}
