/*
 * Lets a presenter reach a slot's icon, name and description views without knowing how the slot is
 * laid out.
 */
package com.qq.reader.module.game.card;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A slot of a game card: the views one game is shown in.
 */
public interface GameItemProvider {
    /** The whole slot (taps on it open the game). */
    View getItemView();

    ImageView getIconView();

    TextView getNameView();

    TextView getDescView();
}
