/*
 * Maps a background type to one of five paper colours and sets it as the window background on the
 * handler's thread.
 */
package com.qq.reader.module.readpage.background;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;

/**
 * Puts the reading background of a background type behind the reading window. Each type is a
 * plain paper colour here; it is set on the handler's (the screen's) thread.
 */
public class ReaderBackgroundLoader {
    private static final int[] PAPERS = {0xFFF5EFDC, 0xFFFFFFFF, 0xFFE3EDCD, 0xFFFCE4EC, 0xFFDCE7F5};

    public static void load(int type, Handler handler, final Activity activity) {
        // floorMod keeps the index in 0..4 for any type: 7 gives 2, and -1 gives 4.
        final int color = PAPERS[Math.floorMod(type, PAPERS.length)];
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The post may run after the activity started finishing; in that case the window
                // is left as it is.
                if (!activity.isFinishing()) {
                    activity.getWindow().setBackgroundDrawable(new ColorDrawable(color));
                }
            }
        });
    }
}
