/*
 * Draws an ad danmaku by rendering an inflated layout into a cached bitmap and copying that bitmap
 * to the canvas at the current position. The constructor inflates the view and calls measure at
 * once, which fixes bounds, allocates cacheBitmap and sets srcRect. draw then paints the view into
 * the bitmap the first time through, guarded by isDrawn, and blits it at position[0] on every
 * frame. createPosition gives the item a ScrollingPosition, which controls its movement and pause.
 */
package com.qq.reader.view.votedialogfragment.danmaku;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.module.danmaku.core.DanmakuConfig;
import com.qq.reader.module.danmaku.core.DanmakuPosition;
import com.qq.reader.module.danmaku.data.DanmakuModel;
import com.qq.reader.module.danmaku.drawer.BaseDanmakuDrawer;
import com.qq.reader.module.danmaku.model.BaseDanmaku;
import com.ixlefen.fangtang.R;

public class AdvDanmaku extends BaseDanmakuDrawer {

    private View adView;
    private TextView contentView;

    public AdvDanmaku(DanmakuModel data, int screenPart, int screenWidth, DanmakuConfig config) {
        super(data, screenPart, screenWidth, config);
        // Measuring here means bounds, cacheBitmap and srcRect already exist before the first draw
        // call.
        adView = View.inflate(config.getContext(), R.layout.danmaku_adv_item_layout, null);
        contentView = (TextView) adView.findViewById(R.id.content);
        measure();
    }

    private Rect destRect = new Rect();
    private Rect srcRect = new Rect();

    /**
     * isDrawn.getAndSet(true) lets the view be painted into the bitmap only on the first call.
     * After that the cached pixels are reused unchanged.
     */
    private void renderToBitmap() {
        if (cacheBitmap != null) {
            if (!isDrawn.getAndSet(true)) {
                Canvas tempCanvas = new Canvas(cacheBitmap);
                adView.draw(tempCanvas);
            }
        }
    }

    @Override
    public void draw(Canvas canvas, int topFromCanvas, int drawIndex, int drawWidth) {
        renderToBitmap();
        if (cacheBitmap != null && canvas != null) {
            // The bitmap is drawn at its own size, unscaled, with x from position[0] and y from
            // the road top.
            destRect.set(position[0], topFromCanvas, position[0] + srcRect.width(), srcRect.height() + topFromCanvas);
            canvas.drawBitmap(cacheBitmap, srcRect, destRect, paint);
        }
    }

    @Override
    public void measure() {
        // This only runs while bounds is empty, so after the first successful measure, later calls
        // do nothing.
        if (bounds.isEmpty()) {
            contentView.setText(danmaku.getText());
            Resources res = config.getContext().getResources();

            DisplayMetrics dm = res.getDisplayMetrics();
            // With UNSPECIFIED mode the screen size does not limit the view, so it measures to its
            // natural content size.
            int spec = View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.UNSPECIFIED);
            int specHeight = View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.UNSPECIFIED);
            adView.measure(spec, specHeight);

            contentView.layout(0, 0, adView.getMeasuredWidth(), adView.getMeasuredHeight());

            bounds.set(0, 0, adView.getMeasuredWidth(), adView.getMeasuredHeight());

            // An existing bitmap is kept when its size already matches, and replaced otherwise.
            if (cacheBitmap == null || cacheBitmap.getHeight() != bounds.height() || cacheBitmap.getWidth() != bounds.width()) {
                cacheBitmap = Bitmap.createBitmap((int) bounds.width(), (int) bounds.height(), Bitmap.Config.ARGB_8888);
            }

            // srcRect covers the whole bitmap, so draw copies it unscaled.
            srcRect.set((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
        }
    }

    @Override
    protected void loadResources(BaseDanmaku m) {

    }

    @Override
    protected void onUnbind(BaseDanmaku m) {

    }

    @Override
    public DanmakuPosition createPosition(int from, int to) {
        return new ScrollingPosition(from, to);
    }

    @Override
    public String toString() {
        return "广告";
    }
}
