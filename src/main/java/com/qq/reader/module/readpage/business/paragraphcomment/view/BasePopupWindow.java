/*
 * Builds a screen-sized popup that holds a comment list, a loading or failure panel, a guide text
 * and an input bar, and places it next to a tapped text span with an arrow pointing at it. Callers
 * first pass the span to setBaseRect. updateArrow then picks the arrow side from where the span
 * sits on screen and sizes the window. showPopup shows the window over the anchor and, after the
 * next layout pass, sets margins for portrait or landscape using heights measured in that pass.
 * Once the window is dismissed it is never shown again, and the comment page is released if one is
 * set.
 */
package com.qq.reader.module.readpage.business.paragraphcomment.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.config.AppConstants;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.module.readpage.business.paragraphcomment.presenter.ParagraphCommentPage;
import com.qq.reader.module.readpage.readerui.ReaderTextPageView;
import com.qq.reader.view.pullupdownlist.XListView;
import com.qq.reader.view.pullupdownlist.XListViewFooterWithNightMode;
import com.ixlefen.fangtang.R;

/**
 * 基类PopupWindow
 */
public abstract class BasePopupWindow extends View {
    protected XListView listView;
    protected RelativeLayout loadContainer;
    protected LinearLayout loadingLayout;
    protected LinearLayout loadingFailedLayout;
    protected FrameLayout topLayout;
    protected TextView guideText;
    protected ParagraphCommentPage commentPage;

    /**
     * Root of the inflated popup layout and the window's content; a tap that reaches it rather
     * than a clickable child dismisses the popup.
     */
    ViewGroup contentView;
    /**
     * Screen size is read once, at construction; layout picks landscape whenever width exceeds
     * height.
     */
    int screenWidth;
    int screenHeight;
    /**
     * Height budget for the container, written by layoutLandscape or layoutPortrait just before
     * calcContentHeight reads it, and later reused by subclasses to size the failure panel.
     */
    int availableHeight;
    int inputHeight;
    /**
     * arrowTop and arrowLeft are the arrow's margins in portrait; arrowWidth and arrowHeight come
     * from the arrow drawable's intrinsic size in updateArrow.
     */
    protected int arrowTop;
    protected int arrowLeft;
    protected int arrowWidth;
    protected int arrowHeight;
    protected int sideMargin;
    protected int viewHeight;
    /**
     * Bounds of the tapped text from setBaseRect; computeDirection compares their centre with the
     * screen height and layoutPortrait places the container and arrow against them.
     */
    protected int rectLeft;
    protected int rectTop;
    protected int rectRight;
    protected int rectBottom;

    protected Activity activity = null;
    protected ImageView upArrow = null;
    protected ImageView downArrow = null;
    PopupWindow popupWindow = null;
    /**
     * Horizontal margin in portrait and the inset used for the landscape box.
     */
    int defaultMargin = DensityUtil.dp2px(14f);
    protected View arrowView = null;
    protected LinearLayout popupContainer;
    protected LinearLayout inputLayout;
    protected View anchorView;
    private TextView inputHint;

    protected final int directionUp = 0;
    protected final int directionDown = 1;
    /**
     * directionDown puts the container above the span with the arrow below it; directionUp puts it
     * below.
     */
    protected int arrowDirection = directionDown;

    /**
     * Set only by the dismiss listener and never cleared, so showPopup cannot reopen this window.
     */
    private boolean dismissed = false;

    public BasePopupWindow(Activity activity, View anchorView) {
        super(activity);
        this.activity = activity;
        this.anchorView = anchorView;
        // initViews calls onViewCreated, so a subclass override runs before that subclass's own
        // field initializers and may only use the views set up here.
        initViews();
    }

    /**
     * 设置点击点的坐标，包括文本的范围
     */
    public void setBaseRect(int left, int top, int right, int bottom, int viewHeight) {
        // Must be set before updateArrow, since the arrow direction and portrait margins are
        // derived from these values; viewHeight is only stored for subclasses.
        this.rectLeft = left;
        this.rectTop = top;
        this.rectRight = right;
        this.rectBottom = bottom;
        this.viewHeight = viewHeight;
    }

    @SuppressLint("InflateParams")
    private void initViews() {
        // 获取屏幕宽度和高度
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();
        // Inflated with no parent, so the layout's root params are not applied; the popup window
        // supplies the size instead.
        contentView = (ViewGroup) LayoutInflater.from(activity.getApplicationContext()).inflate(
                R.layout.bookstore_section_comment_popup, null);
        inputHint = (TextView) contentView.findViewById(R.id.tv_input_hint);
        upArrow = (ImageView) contentView.findViewById(R.id.popup_note_uparrow);
        downArrow = (ImageView) contentView.findViewById(R.id.popup_note_downarrow);
        popupContainer = (LinearLayout) contentView.findViewById(R.id.ll_container);
        inputLayout = (LinearLayout) contentView.findViewById(R.id.ll_input);

        listView = (XListView) contentView.findViewById(R.id.webpage_popupmenu_listview);
        listView.setXListFooter(new XListViewFooterWithNightMode(activity));
        loadContainer = (RelativeLayout) contentView.findViewById(R.id.load_container);
        inputLayout = (LinearLayout) contentView.findViewById(R.id.ll_input);
        topLayout = (FrameLayout) contentView.findViewById(R.id.ll_top);
        guideText = (TextView) contentView.findViewById(R.id.tv_guide_text);
        loadingLayout = (LinearLayout) contentView.findViewById(R.id.loading_layout);
        loadingFailedLayout = (LinearLayout) contentView.findViewById(R.id.loading_failed_layout);

        // Needs every view found above, because it restyles them in place.
        applyNightMode();
        // Width and height stay unset until updateArrow sets them to the screen size.
        popupWindow = new PopupWindow(contentView);
        contentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ReaderTextPageView.onPopupDismiss();
                dismissPopup();
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Runs for every dismissal, whether from a backdrop tap or from dismissPopup, so
                // the reader page is notified and the page released in both cases.
                dismissed = true;
                ReaderTextPageView.onPopupDismiss();
                if (commentPage != null) {
                    commentPage.release();
                }
            }
        });
        onViewCreated();

    }

    @SuppressWarnings("deprecation")
    private void applyNightMode() {
        // The night flag is read once here; a later mode switch does not restyle an open popup.
        boolean isNightMode = AppConfig.NightModeConfig.nightMode;
        if (isNightMode) {
            topLayout.setBackground(loadDrawable(R.drawable.section_comment_top_night));
            inputLayout.setBackground(loadDrawable(R.drawable.section_comment_bottom_night));
            upArrow.setImageResource(R.drawable.section_comment_arrow_up_night);
            downArrow.setImageResource(R.drawable.section_comment_arrow_down_night);
            inputHint.setBackground(loadDrawable(R.drawable.section_popup_edit_rd_bk_night));
            inputHint.setTextColor(getContext().getResources().getColor(R.color.text_color_c101));
            TextView loadingText = (TextView) contentView.findViewById(R.id.default_loading_text);
            loadingText.setTextColor(activity.getResources().getColor(R.color.text_color_c102));
            ProgressBar loadingProgress = (ProgressBar) contentView.findViewById(R.id.default_progress);
            if (loadingProgress != null) {
                loadingProgress.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_loading_night));
            }
            TextView reloadText = (TextView) loadingFailedLayout.findViewById(R.id.empty_page_reload);
            if (reloadText != null) {
            }
        }
    }

    private Drawable loadDrawable(int resourceId) {
        return activity.getResources().getDrawable(resourceId);
    }

    protected void onViewCreated() {

    }

    /**
     * Must run before showPopup, because layoutPortrait reads arrowDirection, arrowView and the
     * arrow size set here. The switch's default falls into the down case, so any other direction
     * value behaves as down.
     */
    public void updateArrow() {
        computeDirection();

        int resId = 0;
        switch (arrowDirection) {
            default:
            case directionDown:
                downArrow.setVisibility(View.VISIBLE);
                upArrow.setVisibility(GONE);
                resId = R.drawable.section_comment_arrow_down;
                arrowView = downArrow;
                break;
            case directionUp:
                upArrow.setVisibility(View.VISIBLE);
                downArrow.setVisibility(GONE);
                resId = R.drawable.section_comment_arrow_up;
                arrowView = upArrow;
                break;
        }
        Drawable drawable = activity.getApplicationContext().getResources()
                .getDrawable(resId);
        arrowHeight = drawable.getIntrinsicHeight() ;
        arrowWidth = drawable.getIntrinsicWidth() ;
        // getHeight is 0 if the input bar has not been laid out yet.
        inputHeight = inputLayout.getHeight();
        // The window covers the whole screen, so taps outside the container land on contentView
        // and close the popup.
        popupWindow.setHeight(screenHeight);
        popupWindow.setWidth(screenWidth);
    }

    /**
     * Shows the window only if it is not showing and has never been dismissed. The layout runnable
     * is posted either way, so calling this again just re-runs placement after content changes.
     */
    protected void showPopup() {
        if (!popupWindow.isShowing()) {
            if (!dismissed) {
                popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0,
                        0);
            }
        }
        // Posted so that it runs after a layout pass, when the input bar, list and guide text
        // report real heights.
        popupContainer.post(new Runnable() {

            @Override
            public void run() {
                if (screenWidth > screenHeight) {
                    layoutLandscape();
                } else {
                    layoutPortrait();
                }

            }
        });
    }

    /**
     * Landscape hides the arrow and centres a box that is as wide as the anchor height minus two
     * insets. Example with an anchor of 1920x1080 and an inset of 42px: availableHeight is
     * 1080-84=996, and sideMargin is (1920-996)/2=462.
     */
    private void layoutLandscape() {
        arrowView.setVisibility(GONE);
        availableHeight = anchorView.getHeight()
                - DensityUtil.dp2px(14f) * 2 ;
        sideMargin = (anchorView.getWidth() - (anchorView.getHeight() - defaultMargin * 2)) / 2;
        int contentHeight = calcContentHeight();
        // Splits the height left over after the input bar, content and top padding equally above
        // and below, which centres the container vertically.
        int verticalMargin = (anchorView.getHeight()
                - inputLayout.getHeight() - contentHeight - topLayout.getPaddingTop())  / 2;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(sideMargin, verticalMargin, sideMargin, verticalMargin);
        popupContainer.setLayoutParams(lp);
    }


    /**
     * Portrait gives the container half the anchor height minus an inset, so it can fit either
     * above or below the span.
     */
    private void layoutPortrait() {
        availableHeight = anchorView.getHeight() / 2
                - DensityUtil.dp2px(14f) ;
        sideMargin = defaultMargin;
        int contentHeight = calcContentHeight();
        // The arrow aims at the span's horizontal centre, for example (100+300)/2 = 200. When the
        // span reaches within one arrow width of the right padding, the arrow is shifted left by
        // half its width.
        arrowLeft = rectLeft
                + (rectRight - rectLeft)
                / 2;
        if (rectRight >= (anchorView.getWidth() - (anchorView.getPaddingRight())
                - arrowWidth)) {
            arrowLeft = arrowLeft - arrowWidth / 2;
        }

        int containerMarginTop;
        // Arrow pointing down: the container's top is the span top minus the input, content and
        // top padding heights. Example: 1200-120-500-20 = 560. The arrow sits 2px above the span,
        // so with arrowHeight 30 arrowTop is 1200-30-2 = 1168.
        if (arrowDirection == directionDown) {
            containerMarginTop = rectTop - inputLayout.getHeight()
                    - contentHeight
                     - topLayout.getPaddingTop();
            arrowTop = rectTop
                    -arrowHeight  - 2;
        } else {
            // Arrow pointing up: the container starts one arrow height below the span, less the
            // top padding, and the arrow sits 2px below the span.
            containerMarginTop = rectBottom
                    +arrowHeight  - topLayout.getPaddingTop();
            arrowTop = rectBottom + 2;
        }

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(sideMargin, containerMarginTop, sideMargin, 0);
        popupContainer.setLayoutParams(lp);

        RelativeLayout.LayoutParams lpa = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpa.setMargins(arrowLeft, arrowTop, 0, 0);
        arrowView.setLayoutParams(lpa);
    }

    public void dismissPopup() {
        // Runs through runOnUiThread, so this can be called from any thread; the dismiss listener
        // then does the cleanup.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Returns the height the visible content gets and resizes the panels to match. A visible guide
     * text keeps its own height. A loading or failure panel fills the whole budget. A list is
     * capped at the budget or shrinks the top frame to its own height. Example: budget 900-120-20
     * = 760 with a 400px list gives a content height of 400 and a top frame of 420. These params
     * edits take effect through the layout that the caller requests when it sets the container's
     * params.
     */
    private int calcContentHeight() {
        int inputHeight = inputLayout.getHeight();
        int contentHeight = availableHeight - inputHeight - topLayout.getPaddingTop();
        if (guideText.getVisibility() == View.VISIBLE) {
            int guideTextHeight = guideText.getHeight();
            contentHeight = guideTextHeight;
        } else if (loadingLayout.getVisibility() == View.VISIBLE
                || loadingFailedLayout.getVisibility() == View.VISIBLE) {
            loadContainer.getLayoutParams().height = contentHeight;
            topLayout.getLayoutParams().height = contentHeight
                    + topLayout.getPaddingTop();
        } else {
            int listViewMeasuredHeight = listView.getHeight();
            if (listViewMeasuredHeight >= contentHeight) {
                listView.getLayoutParams().height = contentHeight;
            } else {
                contentHeight = listViewMeasuredHeight;
                topLayout.getLayoutParams().height = contentHeight
                        + topLayout.getPaddingTop();
            }
            // Undoes the zero alpha a subclass may apply to hide the list while its first load is
            // running.
            listView.setAlpha(1);
        }
        return contentHeight;
    }

    /**
     * Chooses the side by comparing the span's vertical centre with half the usable screen height.
     * The status bar is subtracted unless the reader is full screen. Example: 1920-60 = 1860, so
     * the threshold is 930; a span from 1000 to 1040 has its centre at 1020, which gives
     * directionDown.
     */
    private void computeDirection() {
        int height = screenHeight;

        int availableScreenHeight = height;
        boolean isFullScreen = AppConfig.NightModeConfig.isReaderFullScreen(ReaderApplication.getApplicationImp());
        if (!isFullScreen) {
            availableScreenHeight -= AppConstants.statusBarHeight;
        }
        int rectHeight = rectBottom - rectTop;
        int rectCenter = rectTop + rectHeight / 2;
        if (rectCenter >= availableScreenHeight / 2) {
            arrowDirection = directionDown;
        } else {
            arrowDirection = directionUp;
        }
    }
}
