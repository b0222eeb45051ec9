/*
 * Builds the panel in code: a content frame, a hidden two-button row, then either a guide text or
 * a row of three tabs. It passes the root to BaseDialog's initDialog. The type picks the case:
 * below 3 it is the selected tab, and 3 or more indexes GUIDES. Panel views are borrowed:
 * setContentPanel moves a view in, and onDismiss empties the frame again so the view can be shown
 * elsewhere. The tab listener learns of tab taps and of the close, with this panel's type.
 */
package com.qq.reader.view.share;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlefen.fangtang.R;
import com.qq.reader.view.BaseDialog;
import com.qq.reader.view.BrightnessView;
import com.qq.reader.view.ReaderPanelContent;

/**
 * The reader's bottom panel: a row of tabs (brightness, tools, more) over the content of the
 * panel's type (0 to 2) and, when set, two buttons. Choosing a tab closes this panel and tells the
 * {@link ShareDialogListener}, which opens the tab's own; closing tells it the panel is hidden.
 * Types 3 to 5 hold a guide's text instead, which a tap closes.
 */
public class ShareDialogManager extends BaseDialog {

    public interface ShareDialogListener {
        void onMenuTabSelected(int tabIndex);

        void onPanelHidden(int tabIndex);
    }

    /**
     * The index is the panel type, so a panel of type 1 highlights the second tab.
     */
    private static final int[] TABS = {R.string.readview_panel_brightness, R.string.readview_panel_tools,
            R.string.readview_panel_more};

    /** Types 3 to 5 are one-off guides: shake for night mode, late and early chapters. */
    public static final int TYPE_SENSOR_GUIDE = 3;
    /**
     * Type 3 shows GUIDES[0] and type 5 shows GUIDES[2]. A type above 5 has no entry, and the
     * array lookup throws.
     */
    private static final int[] GUIDES = {R.string.readview_guide_shake, R.string.readview_guide_late_chapter,
            R.string.readview_guide_early_chapter};

    private final int type;
    private final FrameLayout content;
    private final LinearLayout buttons;
    private final Button positive;
    private final Button negative;
    private ShareDialogListener tabListener;

    public ShareDialogManager(Activity activity, int type) {
        this.type = type;
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFF7F7F7);
        content = new FrameLayout(activity);
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        buttons = new LinearLayout(activity);
        // Hidden until a positive or negative listener is set.
        buttons.setVisibility(View.GONE);
        negative = new Button(activity);
        negative.setText(R.string.readview_cancel);
        positive = new Button(activity);
        positive.setText(R.string.readview_ok);
        buttons.addView(negative, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(positive, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        // Guide panels return early, so they get no tab row, and they pass a different initDialog
        // flag than tab panels.
        if (type >= TYPE_SENSOR_GUIDE) {
            TextView guide = new TextView(activity);
            guide.setText(GUIDES[type - TYPE_SENSOR_GUIDE]);
            guide.setGravity(Gravity.CENTER);
            // These paddings are raw pixels, not dp.
            guide.setPadding(32, 48, 32, 48);
            guide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            content.addView(guide);
            initDialog(activity, root, 0, true, true, true);
            return;
        }
        LinearLayout tabs = new LinearLayout(activity);
        for (int i = 0; i < TABS.length; i++) {
            final int index = i;
            TextView tab = new TextView(activity);
            tab.setText(TABS[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, 24, 0, 24);
            // Only the tab whose index equals the type is marked selected and given the accent
            // colour.
            tab.setSelected(i == type);
            tab.setTextColor(i == type ? 0xFFE66A2C : 0xFF333333);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes this panel before the listener is told, so the tab's own panel opens
                    // after this one is dismissed.
                    dismiss();
                    if (tabListener != null) {
                        tabListener.onMenuTabSelected(index);
                    }
                }
            });
            tabs.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(tabs);
        initDialog(activity, root, 0, true, false, true);
    }

    /** Puts the part's view into the panel (taken from where it was shown before). */
    public void setContentPanel(ReaderPanelContent panel) {
        // Any earlier panel view is removed first. Null leaves the frame empty.
        content.removeAllViews();
        if (panel == null) {
            return;
        }
        View view = panel.getPanelView();
        // A view can have only one parent, and addView throws otherwise, so it is detached from
        // wherever it was shown.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        content.addView(view);
    }

    public void setBrightnessView(BrightnessView brightnessView) {
        setContentPanel(brightnessView);
    }

    public void setPositiveClickListener(View.OnClickListener listener) {
        positive.setOnClickListener(listener);
        // Setting either listener shows both buttons, and nothing hides the row again.
        buttons.setVisibility(View.VISIBLE);
    }

    public void setNegativeClickListener(View.OnClickListener listener) {
        negative.setOnClickListener(listener);
        buttons.setVisibility(View.VISIBLE);
    }

    public void setTabListener(ShareDialogListener listener) {
        tabListener = listener;
    }

    /** True while the panel is open over the page. */
    public boolean isExpanded() {
        return isShowing();
    }

    public boolean isVisible() {
        return isShowing();
    }

    /** Gives the held view back and tells the listener. */
    @Override
    public void onDismiss() {
        // Emptying the frame frees the borrowed view for use elsewhere. The listener gets this
        // panel's type, not the last tapped tab.
        content.removeAllViews();
        if (tabListener != null) {
            tabListener.onPanelHidden(type);
        }
    }
}
