/*
 * Draws a horizontally scrolling row of tabs, one per adapter page, with an underline that slides
 * between them. notifyDataSetChanged rebuilds the tab views from the adapter. Any setter that
 * changes padding or expansion calls it, because those are applied only during the build; text
 * setters only restyle the tabs, and underline setters only redraw. pageListener, added to the
 * pager in setViewPager, records the page position and scroll offset that onDraw uses to place the
 * underline, then forwards each event to the delegate. The adapter must be set before
 * setViewPager, or notifyDataSetChanged must be called once it is.
 */
package com.qq.reader.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The row of tab titles over a ViewPager, with an underline under the current tab. The titles
 * are the adapter's page titles, or the views a TabViewProvider adapter makes. A tap selects that
 * page; page changes go on to the listener set with setOnPageChangeListener (or
 * setOnPageChaneListenerForTitle).
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /** An adapter that makes its own tab views. */
    public interface TabViewProvider {
        View getTabView(int position);
    }

    private final LinearLayout tabsContainer;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegate;
    /**
     * The page whose tab the underline starts from; together with currentOffset, the 0 to 1 share
     * of the scroll toward the next page, it places the underline.
     */
    private int currentPosition;
    private float currentOffset;
    private boolean shouldExpand;
    private int underlineHeight;
    private int underlineColor = 0xffe65051;
    /**
     * The gap between the strip's bottom edge and the underline's bottom.
     */
    private int indicatorBottomPadding;
    /**
     * Added to both sides of every tab at build time; lineLeftPadding and lineRightPadding each
     * add to one side and also inset the underline.
     */
    private int linePadding;
    private int lineLeftPadding;
    private int lineRightPadding;
    private int textSize;
    private int textColor = 0xff666666;
    /**
     * -1 means no tab has its own style; a selectedTextSize of 0 keeps the strip's size for the
     * marked tab.
     */
    private int selectedIndex = -1;
    private int selectedTextSize;
    private int selectedTextColor;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentOffset = positionOffset;
            // Redraws on every scroll step so the underline follows the finger.
            invalidate();
            if (delegate != null) {
                delegate.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            currentPosition = position;
            // The offset is reset so the underline sits fully under the selected tab.
            currentOffset = 0;
            invalidate();
            if (delegate != null) {
                delegate.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (delegate != null) {
                delegate.onPageScrollStateChanged(state);
            }
        }
    };

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Lets the container stretch to the strip's width, which the weighted tabs of shouldExpand
        // need in order to share it.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // A ViewGroup skips onDraw by default; without this the underline would never be drawn.
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        float density = context.getResources().getDisplayMetrics().density;
        // Defaults are a 2 dp underline and 15 sp text, both stored in pixels.
        underlineHeight = (int) (2 * density);
        textSize = (int) (15 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    /** Prepares the strip for a pager already set (a no-op once the tabs are built). */
    public void init() {
        // Builds only while there are no tabs, so a second call rebuilds nothing.
        if (pager != null && tabsContainer.getChildCount() == 0) {
            notifyDataSetChanged();
        }
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegate = listener;
    }

    public void setOnPageChaneListenerForTitle(ViewPager.OnPageChangeListener listener) {
        setOnPageChangeListener(listener);
    }

    /** Rebuilds the tabs from the pager's adapter. */
    public void notifyDataSetChanged() {
        // Cleared first so repeated calls leave exactly one tab per page; an unset pager or
        // adapter leaves the strip empty.
        tabsContainer.removeAllViews();
        if (pager == null || pager.getAdapter() == null) {
            return;
        }
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab;
            if (adapter instanceof TabViewProvider) {
                tab = ((TabViewProvider) adapter).getTabView(i);
            } else {
                TextView text = new TextView(getContext());
                CharSequence title = adapter.getPageTitle(i);
                text.setText(title == null ? "" : title);
                text.setGravity(Gravity.CENTER);
                text.setSingleLine();
                tab = text;
            }
            final int position = i;
            tab.setFocusable(true);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click only moves the pager; pageListener then updates the underline.
                    pager.setCurrentItem(position);
                }
            });
            // With shouldExpand every tab gets width 0 and weight 1, so the width is split
            // equally; otherwise each tab takes its content's width.
            LinearLayout.LayoutParams lp = shouldExpand
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            tab.setPadding(linePadding + lineLeftPadding, 0, linePadding + lineRightPadding, 0);
            tabsContainer.addView(tab, lp);
        }
        // Synced so that after a rebuild the underline starts under the pager's current page.
        currentPosition = pager.getCurrentItem();
        updateTabStyles();
    }

    /** The tab views, in order. */
    public View getTabAt(int index) {
        return tabsContainer.getChildAt(index);
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View v = tabsContainer.getChildAt(i);
            // Only TextView tabs are styled; other views from a TabViewProvider keep their own
            // look.
            if (v instanceof TextView) {
                TextView tab = (TextView) v;
                boolean selected = i == selectedIndex;
                tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, selected && selectedTextSize > 0 ? selectedTextSize : textSize);
                tab.setTextColor(selected ? selectedTextColor : textColor);
            }
        }
    }

    /** Marks one tab's title with its own size and colour (the others keep the strip's). */
    public void setTextSizeAndColor(int index, int size, int color) {
        selectedIndex = index;
        selectedTextSize = size;
        selectedTextColor = color;
        updateTabStyles();
    }

    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        notifyDataSetChanged();
    }

    public void setIndicatorBottomPadding(int padding) {
        indicatorBottomPadding = padding;
        invalidate();
    }

    public void setLinePadding(int padding) {
        linePadding = padding;
        notifyDataSetChanged();
    }

    public void setLineRightAndLeftPadding(int left, int right) {
        lineLeftPadding = left;
        lineRightPadding = right;
        notifyDataSetChanged();
    }

    public void setUnderlineHeight(int height) {
        underlineHeight = height;
        invalidate();
    }

    public void setUnderlineColor(int color) {
        underlineColor = color;
        invalidate();
    }

    public void setTextSize(int px) {
        textSize = px;
        updateTabStyles();
    }

    public void setTextColor(int color) {
        textColor = color;
        updateTabStyles();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skips drawing when there are no tabs or the position lies past the last tab, as when the
        // adapter shrank before a rebuild.
        if (tabsContainer.getChildCount() == 0 || currentPosition >= tabsContainer.getChildCount()) {
            return;
        }
        View tab = tabsContainer.getChildAt(currentPosition);
        float left = tab.getLeft();
        float right = tab.getRight();
        // On the last tab any offset is ignored, since there is no next tab.
        if (currentOffset > 0 && currentPosition < tabsContainer.getChildCount() - 1) {
            View next = tabsContainer.getChildAt(currentPosition + 1);
            // A linear blend toward the next tab: tab 0 spans 0 to 100 and tab 1 spans 100 to 260,
            // so offset 0.25 gives left 25 and right 0.25 × 260 + 0.75 × 100 = 140.
            left = currentOffset * next.getLeft() + (1 - currentOffset) * left;
            right = currentOffset * next.getRight() + (1 - currentOffset) * right;
        }
        linePaint.setColor(underlineColor);
        int bottom = getHeight() - indicatorBottomPadding;
        // The line is underlineHeight tall, ends indicatorBottomPadding above the bottom edge, and
        // is inset by the side paddings.
        canvas.drawRect(left + lineLeftPadding, bottom - underlineHeight, right - lineRightPadding, bottom, linePaint);
    }
}
