package com.qq.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The small floating button over the page that stands for the audio book or read-aloud player
 * (AudioFloatingManager); hidden until the player has a book.
 */
public class AudioFloatingWindowView extends ImageView {
    public AudioFloatingWindowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
