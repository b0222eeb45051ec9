/*
 * Builds a game slot in code: a vertical, centred stack of an icon, a name line and a smaller
 * description line. It serves as its own GameItemProvider, so cards bind games into it directly.
 */
package com.qq.reader.module.game.card.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.module.game.card.GameItemProvider;

/**
 * A game slot: icon, name and a short line, one above the other.
 */
public class GameItemView extends LinearLayout implements GameItemProvider {
    private final ImageView mIcon;
    private final TextView mName;
    private final TextView mDesc;

    public GameItemView(Context context) {
        this(context, null);
    }

    public GameItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // 56 dp in pixels: at density 3.0 this is 168 px, used for both sides.
        int size = (int) (56 * getResources().getDisplayMetrics().density);
        mIcon = new ImageView(context);
        addView(mIcon, new LayoutParams(size, size));
        mName = new TextView(context);
        mName.setSingleLine();
        addView(mName);
        mDesc = new TextView(context);
        mDesc.setSingleLine();
        // 11 sp, smaller than the name; both text lines stay single-line.
        mDesc.setTextSize(11);
        addView(mDesc);
    }

    @Override
    public View getItemView() {
        // The whole view is the slot, so hiding or tapping it covers all three children.
        return this;
    }

    @Override
    public ImageView getIconView() {
        return mIcon;
    }

    @Override
    public TextView getNameView() {
        return mName;
    }

    @Override
    public TextView getDescView() {
        return mDesc;
    }
}
