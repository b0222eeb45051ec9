/*
 * Base for offscreen share cards: a white LinearLayout that a subclass fills in bind. The subclass
 * uses helpers that add text, pictures, and a shared book head and foot. Pictures are fetched
 * inside bind, because loadPicture returns the decoded bitmap directly.
 */
package com.qq.reader.common.capture.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.common.conn.http.HttpHelper;

/**
 * A share card that CaptureHelper renders into an image: filled from its info on a worker thread,
 * so pictures (cover, avatar) are fetched there at once.
 */
public abstract class CaptureBaseView<T> extends LinearLayout {

    public CaptureBaseView(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
    }

    /**
     * CaptureHelper calls this before measuring, so all of the card's children must exist once it
     * returns.
     */
    public abstract void bind(T info);

    /** The picture at the URL, or null when there is none or it can't be had. */
    protected Bitmap loadPicture(String url) {
        // A null or empty URL means no picture, and no fetch is made.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            byte[] bytes = HttpHelper.readBytes(url, getContext());
            // decodeByteArray gives null when the bytes are not a decodable image, so both failed
            // fetches and non-images end as null.
            return bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    protected TextView addText(LinearLayout parent, String text, float sp, int color) {
        TextView tv = new TextView(getContext());
        tv.setText(text == null ? "" : text);
        // The size is in scaled pixels, so it follows the user's font scale. The view spans the
        // parent's full width.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setTextColor(color);
        parent.addView(tv, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return tv;
    }

    protected ImageView addPicture(LinearLayout parent, Bitmap bitmap, LinearLayout.LayoutParams lp) {
        ImageView iv = new ImageView(getContext());
        // FIT_XY stretches the picture to the given box and ignores its aspect ratio.
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        if (bitmap != null) {
            iv.setImageBitmap(bitmap);
        } else {
            // With no picture, a light gray block keeps the slot's size, so the layout looks the
            // same.
            iv.setBackgroundColor(Color.LTGRAY);
        }
        parent.addView(iv, lp);
        return iv;
    }

    /** The book card's head: the cover, and beside it a column with the title and author (returned). */
    protected LinearLayout addBookHead(String coverUrl, String title, String author) {
        LinearLayout head = new LinearLayout(getContext());
        head.setOrientation(HORIZONTAL);
        addView(head, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addPicture(head, loadPicture(coverUrl), new LayoutParams(dp(100), dp(140)));
        LinearLayout column = new LinearLayout(getContext());
        column.setOrientation(VERTICAL);
        column.setPadding(dp(16), 0, 0, 0);
        // Width 0 with weight 1 gives the column all the width left beside the 100×140 dp cover.
        head.addView(column, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addText(column, title, 20, Color.BLACK);
        addText(column, author, 14, Color.DKGRAY);
        return column;
    }

    /** The book card's foot: the intro, the detail link and the sharer's avatar when there is one. */
    protected void addBookFoot(String intro, String detailUrl, String userAvatar) {
        // 20 dp above and below the intro separate it from the head and from the link.
        addText(this, intro, 15, Color.DKGRAY).setPadding(0, dp(20), 0, dp(20));
        addText(this, detailUrl, 12, Color.GRAY);
        if (userAvatar != null && userAvatar.length() > 0) {
            LayoutParams lp = new LayoutParams(dp(40), dp(40));
            lp.gravity = Gravity.END;
            addPicture(this, loadPicture(userAvatar), lp);
        }
    }

    protected int dp(float value) {
        // Rounds to the nearest pixel. At density 1.5, dp(15) is 22.5 + 0.5 = 23.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
