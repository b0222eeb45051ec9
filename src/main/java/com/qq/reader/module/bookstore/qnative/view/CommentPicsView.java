/*
 * Shows a comment's pictures as a horizontal row of square ImageViews of a fixed size. bindPics
 * clears the row, builds one view per picture up to MAX_PICS and hands each URL to the shared
 * image loader. CommentPic holds one picture's URL and size as parsed from JSON.
 */
package com.qq.reader.module.bookstore.qnative.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptions;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;

import org.json.JSONObject;

import java.util.List;

/**
 * The pictures of a comment, in a row (up to three).
 */
public class CommentPicsView extends LinearLayout {
    /**
     * Pictures past the third are not shown.
     */
    private static final int MAX_PICS = 3;

    /** One picture of a comment. */
    public static class CommentPic {
        private String url;
        private int width;
        private int height;

        public void parse(JSONObject obj) {
            // A null object leaves the fields as they were; missing keys give "" for the URL and 0
            // for the sizes.
            if (obj != null) {
                url = obj.optString("url");
                width = obj.optInt("width");
                height = obj.optInt("height");
            }
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    public CommentPicsView(Context context) {
        this(context, null);
    }

    public CommentPicsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set after the super constructor, so it overrides any orientation given in XML.
        setOrientation(HORIZONTAL);
    }

    /** Shows the card's pictures; false when there are none to show. */
    public boolean bindPics(BaseCard card, List<CommentPic> pics) {
        // Cleared first, so a rebound view never keeps the previous comment's pictures, even when
        // the new list is empty.
        removeAllViews();
        if (pics == null || pics.isEmpty()) {
            return false;
        }
        // 96dp in pixels; e.g. a density of 3.0 gives 288 px.
        int size = (int) (96 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < pics.size() && i < MAX_PICS; i++) {
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LayoutParams lp = new LayoutParams(size, size);
            // One twelfth of the side, e.g. 288 / 12 = 24 px at density 3.0; the last picture
            // keeps its margin too.
            lp.rightMargin = size / 12;
            addView(image, lp);
            // Only the URL is used here; every picture gets the same square, filled by CENTER_CROP
            // whatever its own width and height.
            ImageLoader.getInstance(getContext()).displayImage(pics.get(i).getUrl(), image,
                    ImageOptions.getInstance().getDefaultOptions());
        }
        return true;
    }
}
