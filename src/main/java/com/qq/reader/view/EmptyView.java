/*
 * Builds its image, title, content line and button in code, stacked in a centered vertical box.
 * applyMode decides which parts show from the current mode, the imageVisible flag and whether the
 * content has text. The setters that change any of these call it again. The setters return this so
 * calls can be chained.
 */
package com.qq.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * What a list or page shows when it has nothing, or failed to load: an image, a title, a line of
 * content and a button. The mode picks the parts: {@link #MODE_TEXT} the title alone,
 * {@link #MODE_IMAGE} image, title and content, {@link #MODE_BUTTON} those and the button. A
 * retry listener makes the whole view a tap-to-retry.
 */
public class EmptyView extends FrameLayout {
    public static final int MODE_TEXT = 0;
    public static final int MODE_IMAGE = 1;
    /**
     * Modes are compared only by equality in applyMode. Any value other than MODE_TEXT and
     * MODE_BUTTON therefore behaves like MODE_IMAGE.
     */
    public static final int MODE_BUTTON = 4;

    private final ImageView imageView;
    private final TextView titleView;
    private final TextView contentView;
    private final Button button;
    /**
     * A second switch for the image, combined with the mode: MODE_IMAGE with this false shows no
     * image.
     */
    private boolean imageVisible = true;
    private int mode = MODE_IMAGE;

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        imageView = new ImageView(context);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        contentView = new TextView(context);
        contentView.setGravity(Gravity.CENTER);
        button = new Button(context);
        box.addView(imageView);
        box.addView(titleView);
        box.addView(contentView);
        box.addView(button);
        addView(box, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Run once so the first state follows MODE_IMAGE. The content is still empty at this
        // point, so only the image, title and no button show.
        applyMode();
    }

    private void applyMode() {
        imageView.setVisibility(mode != MODE_TEXT && imageVisible ? View.VISIBLE : View.GONE);
        // Empty content stays hidden in every mode. Text set through getContentView().setText does
        // not rerun this, so it shows only after another call that does.
        contentView.setVisibility(mode != MODE_TEXT && contentView.length() > 0 ? View.VISIBLE : View.GONE);
        // The button shows only in MODE_BUTTON; the title is never hidden by any mode.
        button.setVisibility(mode == MODE_BUTTON ? View.VISIBLE : View.GONE);
    }

    public EmptyView setMode(int mode) {
        this.mode = mode;
        applyMode();
        return this;
    }

    public EmptyView setTitle(CharSequence title) {
        titleView.setText(title);
        return this;
    }

    /**
     * Reapplies the mode because the content's visibility depends on whether it has text.
     */
    public EmptyView setContent(CharSequence content) {
        contentView.setText(content);
        applyMode();
        return this;
    }

    public EmptyView setImageResource(int resId) {
        imageView.setImageResource(resId);
        return this;
    }

    /**
     * Same as setImageResource.
     */
    public EmptyView setEmptyImage(int resId) {
        return setImageResource(resId);
    }

    public EmptyView setImageVisible(boolean visible) {
        imageVisible = visible;
        applyMode();
        return this;
    }

    public EmptyView setButtonText(CharSequence text) {
        button.setText(text);
        return this;
    }

    public EmptyView setButtonClickListener(OnClickListener listener) {
        button.setOnClickListener(listener);
        return this;
    }

    /**
     * Puts the listener on the whole view, separate from the button's own listener, so a tap
     * anywhere outside the button retries.
     */
    public void setRetryClickListener(OnClickListener listener) {
        setOnClickListener(listener);
    }

    /** The line of content under the title. */
    public TextView getContentView() {
        return contentView;
    }
}
